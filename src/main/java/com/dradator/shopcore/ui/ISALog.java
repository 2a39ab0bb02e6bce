package com.dradator.shopcore.ui;

import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONObject;

/**
 * A screen tracked by Sensors Analytics; the page can set its track properties.
 */
public interface ISALog extends ScreenAutoTracker {
    void setSATrackProperties(JSONObject trackProperties);
}
