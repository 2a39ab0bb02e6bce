// Stand-in for Umeng share's ShareAction (not served by any registry): builds a share and sends it
// to the chosen platform's app (share), or first lets the user pick a platform (open). The outcome
// reaches the listener through UMShareAPI.onActivityResult.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** The share board: the user picks one of the display list, which is then shared to. */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].toString().toLowerCase();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    setPlatform(displayList[which]);
                    share();
                })
                .show();
    }

    public void share() {
        if (platform == null) {
            Log.w("ShareAction", "share() without a platform");
            return;
        }
        UMShareAPI api = UMShareAPI.get(activity);
        if (listener != null) {
            listener.onStart(platform);
        }
        if (!api.isInstall(activity, platform)) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException(platform + " app is not installed"));
            }
            return;
        }
        Intent intent = new Intent(UMShareAPI.ACTION_SHARE).setPackage(platform.getAppPackage())
                .putExtra("platform", platform.toString());
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (web != null) {
            intent.putExtra("url", web.toUrl())
                    .putExtra(Intent.EXTRA_TITLE, web.getTitle())
                    .putExtra("description", web.getDescription());
            if (web.getThumbImage() != null) {
                intent.putExtra("thumb", web.getThumbImage().toUrl());
            }
        }
        if (image != null) {
            intent.putExtra("image", image.toUrl());
        }
        api.startShare(activity, platform, intent, listener);
    }
}
