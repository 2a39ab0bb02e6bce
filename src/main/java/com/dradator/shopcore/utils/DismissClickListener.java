/*
 * Dismisses the dialog for any button, then reports the click to Sensors Analytics auto-tracking.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Just closes the dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Gets the same dialog and button index the click received.
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
