/*
 * Routes image requests to the engine stored in ShopSdkManager.imageLoadEngine. loadImage skips
 * views whose hosting activity is finishing or destroyed, turns the source into a URL with a
 * scheme, and hands it to the engine. loadBitmap wraps the caller's callback in BitmapCallBack, so
 * the engine's Bitmap arrives as compressed bytes. With no engine set, both methods return without
 * doing anything.
 */
package com.dradator.shopcore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.dradator.shopcore.manager.ShopSdkManager;
import com.dradator.shopcore.open.ImageLoadEngine;

public final class ImageLoadUtil {
    /**
     * Does nothing for a null view or context, a finishing or destroyed activity, or an unset
     * engine.
     */
    public static void loadImage(String url, AppCompatImageView imageView, @DrawableRes int defRes) {
        if (imageView == null || imageView.getContext() == null) {
            return;
        }
        boolean activityDestroyed = false;
        if (imageView.getContext() instanceof Activity) {
            Activity activity;
            // Activity.isDestroyed exists only from API 17, so older versions check isFinishing
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                activity = (Activity) imageView.getContext();
                activityDestroyed = activity.isFinishing() || activity.isDestroyed();
            } else {
                activity = (Activity) imageView.getContext();
                activityDestroyed = activity.isFinishing();
            }
        } else {
            // Wrappers such as ContextThemeWrapper can hold the activity, so the loop follows
            // getBaseContext until it reaches an Activity or the chain ends. If no Activity is
            // found, the load goes ahead.
            if (imageView.getContext() instanceof ContextWrapper) {
                Activity activity = null;
                Context context = imageView.getContext();
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (activity != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        activityDestroyed = activity.isFinishing() || activity.isDestroyed();
                    } else {
                        activityDestroyed = activity.isFinishing();
                    }
                }
            }
        }
        if (activityDestroyed || ShopSdkManager.imageLoadEngine == null) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            if (
                    !url.startsWith("file://") &&
                    !url.startsWith("http://") &&
                    !url.startsWith("https://") &&
                    !url.startsWith("drawable://") &&
                    !url.startsWith("content://")
            ) {
                url = "file://" + url;
            }
        } else {
            url = "";
        }
        ImageLoadEngine engine = ShopSdkManager.imageLoadEngine;
        // The static field is read again into a local and checked again before use.
        if (engine != null) {
            engine.loadImage(imageView, url, -1, -1, defRes);
        }
    }

    /**
     * With no engine set, the callback is never invoked. Results are compressed towards
     * maxBytes before reaching callBack.
     */
    public static void loadBitmap(String url, FragmentActivity activity, int maxBytes, CommonCallBack callBack) {
        ImageLoadEngine engine = ShopSdkManager.imageLoadEngine;
        if (engine == null) {
            return;
        }
        engine.loadBitmap(activity, url, new BitmapCallBack(maxBytes, callBack));
    }
}
