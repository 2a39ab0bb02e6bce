/*
 * Handles the negative button of a permission rationale dialog: it closes the dialog, tells Dexter
 * through the token to abandon the pending request, and reports the click to the analytics
 * auto-track helper.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;

import com.karumi.dexter.PermissionToken;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final PermissionToken token;

    public CancelClickListener(PermissionToken token) {
        this.token = token;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        token.cancelPermissionRequest();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
