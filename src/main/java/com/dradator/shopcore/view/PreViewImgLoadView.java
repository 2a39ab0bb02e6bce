/*
 * Builds two centred overlay children in code: a ProgressBar that is visible at first and a white
 * failure text that starts hidden.
 */
package com.dradator.shopcore.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradator.shopcore.R;

/**
 * Sits over a preview image: a spinner while the image downloads, and errorView when it fails.
 */
public final class PreViewImgLoadView extends FrameLayout {
    public View loadingView;
    public View errorView;

    public PreViewImgLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView errorText = new TextView(context);
        errorText.setText(R.string.shop_core_load_img_fail);
        errorText.setTextColor(Color.WHITE);
        // Hidden with GONE so it takes no space and only the spinner shows until a load fails.
        errorText.setVisibility(GONE);
        errorView = errorText;
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Leaves errorView as it is; callers reach the public field to show the failure text
     * themselves.
     */
    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }
}
