/*
 * Click listener that closes the given VideoAndPicsDialog and then passes the clicked view to the
 * Sensors analytics auto-tracker; the dialog attaches it to its close icon.
 */
package com.dradator.shopcore.view;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public final class DismissClickListener implements View.OnClickListener {
    public final VideoAndPicsDialog dialog;

    public DismissClickListener(VideoAndPicsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
