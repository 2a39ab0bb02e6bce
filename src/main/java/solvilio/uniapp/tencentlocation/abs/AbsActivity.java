/*
 * Base activity that locks portrait orientation and sets a light status bar. On Android 6.0 and
 * later it also asks, at creation, for whichever permissions listed by a subclass in
 * onRequestPermissions are not yet granted.
 */
package solvilio.uniapp.tencentlocation.abs;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsActivity extends AppCompatActivity {

    private final static int PERMISSIONS_REQUEST_CODE = 39423;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtil.setLightMode(this, true);
        // Runtime permission checks exist only from API 23, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        }
    }

    private void requestPermission() {
        String[] permissions = onRequestPermissions();
        if (permissions != null) {
            List<String> requestPermissions = new ArrayList<>();
            for (String permission : permissions) {
                int p = checkSelfPermission(permission);
                if (p != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permission);
                }
            }
            // Permissions already granted are filtered out, so when all of them are granted no
            // request is made.
            if (requestPermissions.size() > 0) {
                requestPermissions(requestPermissions.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * The default null requests nothing; subclasses override this to list their permissions.
     */
    protected String[] onRequestPermissions() {
        return null;
    }
}
