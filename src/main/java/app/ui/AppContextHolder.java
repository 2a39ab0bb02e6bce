/*
 * Keeps one process-wide Context in a static field; getAppContext returns null until setAppContext
 * has run.
 */
package app.ui;

import android.content.Context;

public final class AppContextHolder {
    public static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }
    public static void setAppContext(Context context) {
        appContext = context;
    }
}
