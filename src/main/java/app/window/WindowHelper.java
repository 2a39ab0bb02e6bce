package app.window;

import android.graphics.PixelFormat;
import android.view.Window;

/**
 * Gives the window a 32-bit surface, so gradients in the page don't show banding.
 */
public final class WindowHelper {

    public WindowHelper(Window window) {
        window.setFormat(PixelFormat.RGBA_8888);
    }
}
