/*
 * Checks that the SensorsAnalytics plug-in leaves the SDK disabled after its first call and that
 * it collects only after enableDataCollect. The SDK state is read from SensorsDataAPI's shared
 * instance, which is also the source of the anonymous id the page is answered.
 */
package com.solvilio.sensorsanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradator.shopcore.ShopTestSupport;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solvilio.CordovaPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sensors analytics on a shop page: loaded on its first call, collecting nothing until the page enables it. */
@RunWith(RobolectricTestRunner.class)
public class SensorsAnalyticsTest {

    @After
    public void close() {
        ShopTestSupport.closeScreens();
    }

    @Test
    public void startsDisabledThenCollectsWithThePlatformOnceEnabled() throws Exception {
        CordovaPage page = CordovaPage.open("item.html");
        // The first call loads the SDK; its answer is ignored because only the disabled state is
        // checked.
        page.exec("SensorsAnalytics", "getAnonymousId");
        assertTrue(SensorsDataAPI.isSDKDisabled());

        assertEquals("true", page.exec("SensorsAnalytics", "enableDataCollect").value());
        assertFalse(SensorsDataAPI.isSDKDisabled());
        // Sensors stores super properties on its own worker thread
        ShopTestSupport.waitFor("platform_type", () -> SensorsDataAPI.sharedInstance().getSuperProperties().has("platform_type"));
        assertEquals("Android", SensorsDataAPI.sharedInstance().getSuperProperties().getString("platform_type"));

        // The id answered to the page must be non-empty and equal to the SDK's own.
        String id = page.exec("SensorsAnalytics", "getAnonymousId").value();
        assertFalse(id.isEmpty());
        assertEquals(SensorsDataAPI.sharedInstance().getAnonymousId(), id);
    }
}
