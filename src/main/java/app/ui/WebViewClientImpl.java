package app.ui;

import android.webkit.WebView;

import com.dradator.shopcore.ui.CordovaFragment;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * When a page has finished loading, the fragment's queued scripts may run, a reload drops the
 * history it replaced, and the title bar's close button follows the web history.
 */
public final class WebViewClientImpl extends SystemWebViewClient {
    public final CordovaFragment fragment;

    public WebViewClientImpl(CordovaFragment fragment, SystemWebViewEngine engine) {
        super(engine);
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.title = view.getTitle();
        if (CordovaFragment.isReloadPending(fragment)) {
            CordovaFragment.clearReloadPending(fragment);
            view.clearHistory();
        }
        CordovaFragment.markJsReady(fragment);
        fragment.flushJavascript();
        CordovaFragment.updateBackButton(fragment);
    }
}
