// Stand-in for Umeng share's UMShareAPI (not served by any registry). A share or sign-in starts the
// platform's app for a result; the host hands that result back through onActivityResult:
// RESULT_OK is success (a sign-in's profile is the result's string extras), RESULT_CANCELED a
// cancel, anything else an error. A platform whose app is not installed answers an error at once.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int REQUEST_CODE = 10103;
    public static final String ACTION_SHARE = "com.umeng.socialize.SHARE";
    public static final String ACTION_AUTH = "com.umeng.socialize.AUTH";
    static final int AUTH_GET_PROFILE = 2;
    static final int AUTH_DELETE = 1;

    private static UMShareAPI instance;

    private final Map<SHARE_MEDIA, Map<String, String>> profiles = new EnumMap<>(SHARE_MEDIA.class);
    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingShare;
    private UMAuthListener pendingAuth;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (!isInstall(activity, platform)) {
            listener.onError(platform, AUTH_GET_PROFILE, new IllegalStateException(platform + " app is not installed"));
            return;
        }
        pendingPlatform = platform;
        pendingShare = null;
        pendingAuth = listener;
        Intent intent = new Intent(ACTION_AUTH).setPackage(platform.getAppPackage())
                .putExtra("appId", PlatformConfig.getAppId(platform));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        profiles.remove(platform);
        listener.onComplete(platform, AUTH_DELETE, new HashMap<String, String>());
    }

    void startShare(Activity activity, SHARE_MEDIA platform, Intent intent, UMShareListener listener) {
        pendingPlatform = platform;
        pendingShare = listener;
        pendingAuth = null;
        intent.putExtra("appId", PlatformConfig.getAppId(platform));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingPlatform == null) {
            return;
        }
        SHARE_MEDIA platform = pendingPlatform;
        UMShareListener share = pendingShare;
        UMAuthListener auth = pendingAuth;
        pendingPlatform = null;
        pendingShare = null;
        pendingAuth = null;
        if (share != null) {
            if (resultCode == Activity.RESULT_OK) {
                share.onResult(platform);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                share.onCancel(platform);
            } else {
                share.onError(platform, new IllegalStateException("share failed: " + resultCode));
            }
        } else if (auth != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Map<String, String> profile = new HashMap<>();
                Bundle extras = data.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        if (value != null) {
                            profile.put(key, value.toString());
                        }
                    }
                }
                profiles.put(platform, profile);
                auth.onComplete(platform, AUTH_GET_PROFILE, profile);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                auth.onCancel(platform, AUTH_GET_PROFILE);
            } else {
                auth.onError(platform, AUTH_GET_PROFILE, new IllegalStateException("sign-in failed: " + resultCode));
            }
        }
    }

    public void release() {
        pendingPlatform = null;
        pendingShare = null;
        pendingAuth = null;
    }
}
