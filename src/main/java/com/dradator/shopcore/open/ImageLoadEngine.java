package com.dradator.shopcore.open;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;

import com.dradator.shopcore.utils.CommonCallBack;

/**
 * Image loading supplied by the host app (SQShopApi.setImageLoadEngine).
 */
@Keep
public interface ImageLoadEngine {
    /**
     * Shows url in imageView at the given size (-1 for the view's own), defRes until it loads.
     */
    void loadImage(ImageView imageView, String url, int width, int height, @DrawableRes int defRes);

    /**
     * Loads url as a Bitmap and hands it to callBack.callback, or calls callBack.cancel on failure.
     */
    void loadBitmap(Context context, String url, CommonCallBack callBack);
}
