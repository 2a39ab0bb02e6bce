/*
 * Single-page activity that opens shopfront.html, routes deep-link intents on creation and on each
 * new intent, and asks for a second back press within two seconds before finishing.
 */
package com.dradator.shopcore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dradator.shopcore.R;
import com.dradator.shopcore.utils.DeepLinkRouter;

public class FacadeActivity extends SinglePageActivity {

    public long lastBackPressTime = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkRouter.DeepLinkHandler.handleSubPageIntent(this, getIntent());

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DeepLinkRouter.DeepLinkHandler.handleSubPageIntent(this, getIntent());
    }

    @Override
    public final Bundle getIntentExtras() {
        Bundle extras = new Bundle();
        extras.putString("url", "shopfront.html");
        return extras;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, presses at 0 ms and 1500 ms finish the activity, while a press at 2500
            // ms only shows the hint again and restarts the window.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000)//如果两次按键时间间隔大于2秒，则不退出
            {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.shop_core_press_again_exit, Toast.LENGTH_SHORT).show();//显示提示消息
            } else {
                finish();
            }
            // The back key is always consumed here, so the default back handling never runs.
            return true;//不再处理该事件
        }
        return super.onKeyDown(keyCode, event);
    }
}
