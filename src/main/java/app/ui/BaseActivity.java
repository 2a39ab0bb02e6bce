/*
 * Base activity for the shop screens. It wraps the base context with the saved locale before
 * anything else runs. On create it either calls CommonUtil.restartApp and skips the rest of setup,
 * or it creates the single and multiple image pickers and registers with the default EventBus. It
 * unregisters from the EventBus in onDestroy.
 */
package app.ui;

import imagepicker.ActivityResultHelper;
import imagepicker.MultipleImagePicker;
import imagepicker.SingleImagePicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradator.shopcore.manager.LocaleManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.ui.ISQShop;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;
import com.dradator.shopcore.utils.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements ISQShop {
    public SingleImagePicker singleImagePicker;
    public MultipleImagePicker multipleImagePicker;

    @Override
    public final void attachBaseContext(Context newBase) {
        LocaleManager lm = LocaleManager.getInstance();
        // The wrapped context returned here is the one handed to the superclass, so resources the
        // activity loads use the saved locale.
        Context context = lm.applySavedLocale(newBase);
        super.attachBaseContext(context);
        lm.applySavedLocale(this); // 再次同步到当前实例
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An app status of -1 from ActivityLifecycleHelper triggers a restart unless IS_SDK is 1.
        // Returning early leaves both pickers null and skips EventBus registration.
        if (ActivityLifecycleHelper.getInstance().getAppStatus() == -1 && AppConfig.IS_SDK != 1) {
            CommonUtil.restartApp(this);
            return;
        }
        singleImagePicker = new SingleImagePicker(this);
        multipleImagePicker = new MultipleImagePicker(this);
        // Registration lets onMessageEvent receive MessageEvent posts on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds this activity to ActivityResultHelper each time a layout resource is set. Only
        // this setContentView overload is overridden.
        ActivityResultHelper.bindActivity(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest intent rather
        // than the launch intent.
        setIntent(intent);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Does nothing here; subclasses override it to react to events posted while the activity is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }
}
