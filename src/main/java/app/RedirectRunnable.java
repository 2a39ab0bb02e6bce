package app;

import com.dradator.shopcore.ui.CordovaFragment;

/**
 * Shows the configured error page in place of a page that failed to load.
 */
public final class RedirectRunnable implements Runnable {
    public final CordovaFragment fragment;
    public final String errorUrl;

    public RedirectRunnable(CordovaFragment fragment, String errorUrl) {
        this.fragment = fragment;
        this.errorUrl = errorUrl;
    }

    @Override
    public void run() {
        fragment.webView.showWebPage(errorUrl, false, true, null);
    }
}
