package com.solvilio.sensorsanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solvilio.CordovaPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sensors analytics on a shop page: loaded with the page, collecting nothing until the page enables it. */
@RunWith(RobolectricTestRunner.class)
public class SensorsAnalyticsTest {

    @Test
    public void startsDisabledThenCollectsOnceEnabled() {
        CordovaPage page = CordovaPage.open("item.html");
        assertTrue(SensorsDataAPI.isSDKDisabled());

        assertEquals("true", page.exec("SensorsAnalytics", "enableDataCollect").value());
        assertFalse(SensorsDataAPI.isSDKDisabled());

        String id = page.exec("SensorsAnalytics", "getAnonymousId").value();
        assertFalse(id.isEmpty());
        assertEquals(SensorsDataAPI.sharedInstance().getAnonymousId(), id);
    }
}
