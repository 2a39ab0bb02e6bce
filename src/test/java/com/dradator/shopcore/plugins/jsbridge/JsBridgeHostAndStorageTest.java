/*
 * Robolectric tests that run "JsBridge" actions through the shared `page` fixture and check the
 * host-side state each call leaves behind. That state lives in the listeners registered on
 * SQShopApi, in AccountManager, BuyerPrefs, JsonParamCache, LocaleManager and PagesManager, and in
 * the static AppConfig fields. Some tests set AppConfig.IS_SDK to 0 to reach the app-mode paths.
 * Listener callbacks are collected into lists, so a test can count deliveries and check which
 * Context each one received.
 */
package com.dradator.shopcore.plugins.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradator.shopcore.manager.AccountManager;
import com.dradator.shopcore.manager.JsonParamCache;
import com.dradator.shopcore.manager.LocaleManager;
import com.dradator.shopcore.manager.PagesManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.H5ResConfigEntity;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.utils.BuyerPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeHostAndStorageTest extends BridgeTestBase {
    /**
     * Collects the Context that each host listener receives. `hostCalls::add` is registered as the
     * login and member-card listener, so its size counts deliveries and its entries show which
     * context was passed.
     */
    private final List<Context> hostCalls = new ArrayList<>();

    @After
    public void backToSdkMode() {
        // IS_SDK and CURRENT_MCH_ID are static and shared by every test in the run. Without this
        // reset, a test that switches to app mode or changes the merchant id would leak that value
        // into the next test.
        AppConfig.IS_SDK = 1;
        AppConfig.CURRENT_MCH_ID = 0;
    }

    private static JSONObject command(String name) throws Exception {
        // The bridge chooses the event by the "cmdname" field. Callers chain extra fields such as
        // orderId and errCode onto the returned object, because put returns that same object.
        return new JSONObject().put("cmdname", name);
    }

    @Test
    public void pageEventsReachTheHostsListeners() throws Exception {
        List<String> payResults = new ArrayList<>();
        SQShopApi.addLoginListener(hostCalls::add);
        SQShopApi.addBindMemberCardNoListener(hostCalls::add);
        SQShopApi.addPayResultListener((context, code, orderId) -> payResults.add(code + ":" + orderId));

        // Each event name reaches one listener: need-login goes to the login listener, and
        // need-member-card-no goes to the bind-member-card listener. The pay-res event goes to the
        // pay-result listener, which gets errCode and orderId, so payResults ends as "0:SO123".
        page.exec("JsBridge", "postMessage", command("__DRADATOR_SDK_EVT_NEED_LOGIN__"));
        page.exec("JsBridge", "postMessage", command("__DRADATOR_SDK_EVT_NEED_MEMBERCARDNO__"));
        page.exec("JsBridge", "postMessage",
                command("__DRADATOR_SDK_EVT_PAY_RES__").put("orderId", "SO123").put("errCode", 0));

        // Two Context deliveries are expected, from the login event and the member-card event. The
        // first one must be the page's activity itself.
        assertEquals(2, hostCalls.size());
        assertSame(page.activity, hostCalls.get(0));
        assertEquals(List.of("0:SO123"), payResults);
    }

    @Test
    public void pageEventsWithoutCommandOrOutsideSdkModeReachNoListener() throws Exception {
        SQShopApi.addLoginListener(hostCalls::add);

        // All three calls must reach no listener: a call with no argument, an unrecognised
        // cmdname, and a known event sent while IS_SDK is 0 (app mode).
        page.exec("JsBridge", "postMessage");
        page.exec("JsBridge", "postMessage", command("__UNKNOWN__"));
        AppConfig.IS_SDK = 0;
        page.exec("JsBridge", "postMessage", command("__DRADATOR_SDK_EVT_NEED_LOGIN__"));

        assertTrue(hostCalls.isEmpty());
    }

    @Test
    public void saveAccountAndStorageOfTheIdentityGoToTheAccount() throws Exception {
        // saveAccount takes the account as a JSON string. An AccessToken in it is enough for
        // AccountManager to report the user as logged in.
        page.exec("JsBridge", "saveAccount", "{\"AccessToken\":\"t1\"}");
        assertTrue(AccountManager.getInstance().isLoggedIn());

        // The key "sqidentity" is routed to the account instead of the preferences. After the
        // write the account carries memberId m2 and no longer counts as logged in, so the token
        // saved earlier does not survive.
        page.exec("JsBridge", "setStorage", new JSONObject().put("key", "sqidentity").put("data", "{\"memberId\":\"m2\"}"));
        assertEquals("m2", AccountManager.getInstance().getAccountJsonObject().optString("memberId"));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void otherStorageGoesToBuyerPrefsAndEntriesWithoutKeyAreSkipped() throws Exception {
        // Any other key is written to BuyerPrefs under that key. An entry with data but no key,
        // and a call with no argument at all, must write nothing.
        page.exec("JsBridge", "setStorage", new JSONObject().put("key", "lastSearch").put("data", "shoes"));
        page.exec("JsBridge", "setStorage", new JSONObject().put("data", "lost"));
        page.exec("JsBridge", "setStorage");

        assertEquals("shoes", BuyerPrefs.getString("lastSearch", ""));
        // The keyless entry cannot be looked up by key, so the test scans every value in the
        // "buyer_sp" preferences for "lost".
        assertFalse(app.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE).getAll().containsValue("lost"));
    }

    @Test
    public void getHostStoreAnswersTheStoredStore() throws Exception {
        // getHostStore answers the JSON text kept under STORE_INFO_KEY in BuyerPrefs, and the test
        // parses that text back into an object.
        BuyerPrefs.put("STORE_INFO_KEY", "{\"storeId\":\"s7\",\"storeName\":\"Main St\"}");

        JSONObject store = new JSONObject(page.exec("JsBridge", "getHostStore").value());

        assertEquals("s7", store.getString("storeId"));
        assertEquals("Main St", store.getString("storeName"));
    }

    @Test
    public void sessionStorageKeepsWhatThePageSet() throws Exception {
        // The values mix a string, an int, a nested object and an array, to check that each one
        // keeps its type across setSessionStorage and getSessionStorage.
        page.exec("JsBridge", "setSessionStorage", new JSONObject().put("coupon", "C1").put("step", 2)
                .put("invoice", new JSONObject().put("type", "personal")).put("coupons", new JSONArray().put("C-1").put("C-2")));

        JSONObject session = page.exec("JsBridge", "getSessionStorage").json();

        assertEquals("C1", session.getString("coupon"));
        assertEquals(2, session.getInt("step"));
        // Nested values are compared as JSON text. This relies on the object having a single key
        // and on the array keeping its element order.
        assertEquals("{\"type\":\"personal\"}", session.getJSONObject("invoice").toString());
        assertEquals("[\"C-1\",\"C-2\"]", session.getJSONArray("coupons").toString());
        // Clearing the singleton's params map at the end keeps what this test stored from showing
        // up in later tests.
        JsonParamCache.getInstance().params.clear();
    }

    @Test
    public void merchantIdIsTheSdksInSdkModeAndThePagesInAppMode() {
        // In SDK mode, which @After restores, getMchId answers the test base's MCH_ID as text.
        assertEquals(String.valueOf(MCH_ID), page.exec("JsBridge", "getMchId").value());

        AppConfig.IS_SDK = 0;
        // In app mode, setMchId changes the id the bridge reports, so the next getMchId answers
        // "77".
        page.exec("JsBridge", "setMchId", 77);

        assertEquals("77", page.exec("JsBridge", "getMchId").value());
    }

    @Test
    public void setLocaleSavesAndAppliesTheLanguage() {
        // The language arrives as language_COUNTRY text. "en_US" is saved unchanged, and
        // applySavedLocale turns it into Locale.US on the configuration of the context it returns.
        page.exec("JsBridge", "setLocale", "en_US");

        assertEquals("en_US", LocaleManager.getInstance().getLanguage());
        Context localized = LocaleManager.getInstance().applySavedLocale(page.activity);
        assertEquals(Locale.US, localized.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void getResInfoAnswersTheVersionOfThePagesInUse() throws Exception {
        JSONObject info = page.exec("JsBridge", "getResInfo").json();

        // getResInfo answers the resVersion and buildTime of the resource entity that PagesManager
        // currently holds. buildTime is read with optString and a null default, so a missing field
        // matches a null buildTime.
        H5ResConfigEntity inUse = PagesManager.getInstance().getEntity();
        assertEquals(inUse.resVersion, info.getInt("resVersion"));
        assertEquals(inUse.buildTime, info.optString("buildTime", null));
    }
}
