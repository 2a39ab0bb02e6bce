package display;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the current screen.
 */
public final class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
