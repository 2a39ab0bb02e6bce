package statusbar;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Status bar icon colour.
 */
public final class StatusBarUtil {

    /**
     * @param lightMode true gives dark icons for a light status bar, false light icons for a dark one
     */
    public static void setLightMode(Activity activity, boolean lightMode) {
        Window window = activity.getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(lightMode);
    }
}
