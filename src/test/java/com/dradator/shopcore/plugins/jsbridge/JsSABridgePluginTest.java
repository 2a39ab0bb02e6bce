/*
 * Drives the JsSABridge plugin through the inherited test page by calling exec with an action name
 * and an optional JSON argument. Each test then checks the effect in one place: on the page
 * fragment's track properties, on the stored privacy consent and SDK guard, on the SensorsDataAPI
 * singleton, or on the status of the returned answer. The tracking test runs setPrivacyStatus
 * before it attaches its listener to the shared Sensors instance, so SdkGuard has set the SDK up
 * first.
 */
package com.dradator.shopcore.plugins.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.holder.SdkGuard;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.utils.BuyerPrefs;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;
import com.solvilio.CordovaPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsSABridgePluginTest extends BridgeTestBase {

    @Test
    public void setSATrackPropertiesGoesToThePage() throws Exception {
        // The JSON argument is expected to land unchanged in the fragment's trackProperties, so
        // page_type reads back as goods.
        page.exec("JsSABridge", "setSATrackProperties", new JSONObject().put("page_type", "goods"));

        assertEquals("goods", page.fragment.trackProperties.getString("page_type"));
    }

    @Test
    public void actionsWithoutTheirParametersAnswerAJsonError() throws Exception {
        // Each action is missing a value it reads. setSATrackProperties and trackSA get no JSON
        // argument at all, and loginSA has a key but no loginId. All three are expected to answer
        // JSON_EXCEPTION rather than a null answer.
        assertEquals(CordovaPage.Answer.JSON_EXCEPTION, page.exec("JsSABridge", "setSATrackProperties").status);
        assertEquals(CordovaPage.Answer.JSON_EXCEPTION, page.exec("JsSABridge", "trackSA").status);
        assertEquals(CordovaPage.Answer.JSON_EXCEPTION, page.exec("JsSABridge", "loginSA", new JSONObject().put("key", "k")).status);
    }

    @Test
    public void setPrivacyStatusRecordsConsentAndSetsUpTheSdk() {
        // One call is expected both to record consent in BuyerPrefs and to flag the SDK guard as
        // initialized.
        page.exec("JsSABridge", "setPrivacyStatus");

        assertTrue(BuyerPrefs.isPrivacyAgreed());
        assertTrue(SdkGuard.getInstance().initialized);
    }

    @Test
    public void trackingCallsReachSensorsWithoutAnswer() throws Exception {
        // The list is copy-on-write because the listener can be called from the SDK's own thread
        // while waitFor polls it from the test thread.
        List<String> tracked = new CopyOnWriteArrayList<>();
        page.exec("JsSABridge", "setPrivacyStatus");
        // Only trackEvent records anything, and it records just the event name. The other
        // callbacks are required by the interface and do nothing.
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            public void trackEvent(JSONObject event) {
                tracked.add(event.optString("event"));
            }
            public void login() { }
            public void logout() { }
            public void identify() { }
            public void resetAnonymousId() { }
        });
        // A null answer from exec means the action sent no result back to the page. Each of these
        // three calls is fire-and-forget.
        assertNull(page.exec("JsSABridge", "trackSA",
                new JSONObject().put("event", "ViewGoods").put("properties", new JSONObject().put("id", 3))));
        assertNull(page.exec("JsSABridge", "loginSA", new JSONObject().put("key", "memberId").put("loginId", "m1")));
        assertNull(page.exec("JsSABridge", "setSATrackSuperProperties", new JSONObject().put("channel", "app")));

        // The login id joins key and loginId with a plus sign, so key memberId and loginId m1 give
        // memberId+m1.
        assertEquals("memberId+m1", SensorsDataAPI.sharedInstance().getLoginId());
        // Sensors stores super properties on its own worker thread
        ShopTestSupport.waitFor("channel", () -> SensorsDataAPI.sharedInstance().getSuperProperties().has("channel"));
        assertEquals("app", SensorsDataAPI.sharedInstance().getSuperProperties().getString("channel"));
        // Tracked events also arrive asynchronously, so the test polls the listener's list instead
        // of asserting at once.
        ShopTestSupport.waitFor("ViewGoods", () -> tracked.contains("ViewGoods"));
    }

    @Test
    public void unknownActionIsReportedAsInvalid() {
        // An unknown action name is expected to come back as an INVALID_ACTION status, not as an
        // exception.
        assertEquals(CordovaPage.Answer.INVALID_ACTION, page.exec("JsSABridge", "noSuchAction").status);
    }
}
