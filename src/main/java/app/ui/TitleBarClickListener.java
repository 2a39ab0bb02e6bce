package app.ui;

import android.content.Intent;
import android.view.View;

import com.dradator.shopcore.manager.ShopSdkManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.ui.TabActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.apache.cordova.CordovaWebViewImpl;

/**
 * Handles title bar clicks for a CordovaFragment by action code. Codes 1 and 2 step back in web
 * history, or fall back to the activity's back handling. Code 4 returns to TabActivity, and code
 * 10 finishes the activity. Other codes are ignored.
 */
public final class TitleBarClickListener implements CommonTitleBar.OnTitleBarListener {
    public final CordovaFragment fragment;

    public TitleBarClickListener(CordovaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClicked(View v, int action, String extra) {
        switch (action) {
            case 1:
            case 2:
                CordovaWebViewImpl webView = fragment.webView;
                // In-page history takes priority. The activity handles back only when the web view
                // is null or has no page to return to.
                if (webView != null && webView.canGoBack()) {
                    fragment.webView.backHistory();
                } else {
                    fragment.getActivity().onBackPressed();
                }
                break;
            case 4:
                Intent intent;
                // In SDK mode, a registered home listener takes over and the method returns
                // without starting anything. Without a listener, TabActivity opens on the "Home"
                // key with CLEAR_TOP, so activities above an existing TabActivity are removed.
                if (AppConfig.IS_SDK == 1) {
                    if (ShopSdkManager.getHomeListener() != null) {
                        ShopSdkManager.getHomeListener().onLoad(fragment.getActivity());
                        return;
                    }
                    intent = new Intent(fragment.getActivity(), TabActivity.class);
                    intent.putExtra("TAG_KEY", "Home");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(fragment.getActivity(), TabActivity.class);
                    // Outside SDK mode the current task is cleared and TabActivity becomes the
                    // root of a new one. Pressing back from there does not return to this page.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                fragment.getActivity().startActivity(intent);
                break;
            case 10:
                fragment.getActivity().finish();
                break;
            default:
                break;
        }
    }
}
