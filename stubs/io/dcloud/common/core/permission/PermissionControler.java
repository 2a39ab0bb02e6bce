// Stand-in for DCloud's PermissionControler (not served by any registry): asks the system for
// runtime permissions; the answer comes back to the activity's onRequestPermissionsResult.
package io.dcloud.common.core.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionControler {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
