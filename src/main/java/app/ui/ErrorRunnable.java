package app.ui;

import android.view.View;

import com.dradator.shopcore.ui.CordovaFragment;

/**
 * Runnable that acts only when shouldShowError is true. It then hides the fragment's web view and
 * asks the fragment to show an error dialog with the error code appended to the message.
 */
public final class ErrorRunnable implements Runnable {
    public final boolean shouldShowError;

    public final CordovaFragment fragment;
    public final String message;
    public final int errorCode;
    public ErrorRunnable(boolean shouldShowError, CordovaFragment fragment, String message, int errorCode) {
        this.shouldShowError = shouldShowError;
        this.fragment = fragment;
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        if (shouldShowError) {
            fragment.webView.getView().setVisibility(View.GONE);
            // For example, the message "Load failed" with code -2 becomes "Load failed
            // errorCode:-2".
            fragment.showErrorDialog(message + " errorCode:" + errorCode, shouldShowError);
        }
    }
}
