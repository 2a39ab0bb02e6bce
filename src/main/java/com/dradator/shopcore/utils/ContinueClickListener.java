/*
 * Handles the positive button of a permission rationale dialog: it closes the dialog, tells Dexter
 * through the token to go on to the system permission prompt, and reports the click to the
 * analytics auto-track helper.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;

import com.karumi.dexter.PermissionToken;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public final class ContinueClickListener implements DialogInterface.OnClickListener {
    public final PermissionToken token;

    public ContinueClickListener(PermissionToken token) {
        this.token = token;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        token.continuePermissionRequest();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
