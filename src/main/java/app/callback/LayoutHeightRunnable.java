/*
 * Sets the plugin web view's layout to full width and the given height when run; as a Runnable it
 * can be posted to the UI thread.
 */
package app.callback;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradator.shopcore.plugins.jsbridge.JsBridgePlugin;

public final class LayoutHeightRunnable implements Runnable {

    public final JsBridgePlugin plugin;
    public final int height;
    public LayoutHeightRunnable(JsBridgePlugin plugin, int height) {
        this.plugin = plugin;
        this.height = height;
    }
    @Override
    public void run() {
        plugin.webView.getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
