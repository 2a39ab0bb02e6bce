package statusbar;

import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Status bar for a page that draws its own header ("custom" title style): a plain white bar with
 * dark icons above the page.
 */
public final class StatusBarHelper {

    public static void applyStyle(Window window) {
        window.setStatusBarColor(Color.WHITE);
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(true);
    }
}
