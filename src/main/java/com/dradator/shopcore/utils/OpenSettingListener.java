/*
 * Handles the positive button of the go-to-settings dialog: it closes the dialog, opens the system
 * app-details settings screen for the host activity's package, and reports the click to the
 * analytics auto-track helper.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public final class OpenSettingListener implements DialogInterface.OnClickListener {
    public final PermissionUtil permissionUtil;

    public OpenSettingListener(PermissionUtil permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" URI, the form the app-details settings action uses to choose
        // which app to show.
        Uri uri = Uri.fromParts("package", permissionUtil.activity.getPackageName(), null);
        intent.setData(uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionUtil.activity.startActivity(intent);
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
