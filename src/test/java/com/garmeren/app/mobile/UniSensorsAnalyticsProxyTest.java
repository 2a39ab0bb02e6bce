/*
 * Checks that the uni-app application hook starts the analytics SDK. Before onCreate,
 * sharedInstance returns SensorsDataAPIEmptyImplementation; after onCreate it must return a
 * different implementation.
 */
package com.garmeren.app.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPIEmptyImplementation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The uni-app application hook starts the analytics SDK with the server named in assets/config.json. */
@RunWith(RobolectricTestRunner.class)
public class UniSensorsAnalyticsProxyTest {

    @Test
    public void onCreateStartsTheAnalyticsSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Precondition: the SDK has not been started yet in this process.
        assertTrue(SensorsDataAPI.sharedInstance(app) instanceof SensorsDataAPIEmptyImplementation);

        new UniSensorsAnalyticsProxy().onCreate(app);
        assertFalse(SensorsDataAPI.sharedInstance(app) instanceof SensorsDataAPIEmptyImplementation);
    }
}
