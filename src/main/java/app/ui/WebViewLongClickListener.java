/*
 * When a long press lands on an image, or an image inside a link, this opens a SavePicDialog for
 * that image's address and consumes the press.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.dradator.shopcore.ui.SavePicDialog;

/**
 * A long press on an image in the page offers to save that image.
 */
public final class WebViewLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult result = ((WebView) view).getHitTestResult();
        int type = result.getType();
        if ((type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                && view.getContext() instanceof Activity) {
            new SavePicDialog(result.getExtra(), null).showInActivity((Activity) view.getContext());
            return true;
        }
        // Other targets are left unconsumed for the view's own handling.
        return false;
    }
}
