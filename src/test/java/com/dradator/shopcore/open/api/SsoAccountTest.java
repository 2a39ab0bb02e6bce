/*
 * Checks SQShopApi.sso, logout and bindMemberCardNo against the server's cloudapilogin endpoint,
 * and the change events of AccountManager.saveIdentity. Each test registers and then logs out, so
 * no earlier login carries over. Each test also listens on EventBus through an EventLog. Login
 * answers arrive on the main looper, so tests wait with ShopTestSupport.waitFor before reading
 * results. Login requests are counted against a baseline because the server's record covers the
 * whole process.
 */
package com.dradator.shopcore.open.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.manager.AccountManager;
import com.dradator.shopcore.open.SQSsoModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
// The JDK's own TLS serves the stand-in and trusts it through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SsoAccountTest {
    private static final String LOGIN = "api/usercenter/cloudapilogin";
    private final ShopTestSupport.EventLog events = new ShopTestSupport.EventLog();
    /**
     * Each sso callback appends "code:msg", e.g. "0:" for success with an empty message.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.register();
        SQShopApi.logout();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private SQSsoModel user(String uuid) {
        SQSsoModel model = new SQSsoModel();
        model.setUserUUID(uuid);
        model.setNickname("Ann");
        return model;
    }

    private void sso(SQSsoModel model, boolean force) {
        SQShopApi.sso(model, force, (code, msg) -> results.add(code + ":" + msg));
    }

    @Test
    public void ssoLogsInThenLogoutAndCardNumber() throws Exception {
        int before = ShopTestSupport.countRequests(LOGIN);
        sso(user("user-7"), false);
        ShopTestSupport.waitFor("login answer", () -> !results.isEmpty());

        assertEquals(Arrays.asList("0:"), results);
        assertTrue(SQShopApi.isLogin());
        // Exactly one new login request went out: the baseline plus one.
        assertEquals(before + 1, ShopTestSupport.countRequests(LOGIN));
        // The account the stand-in computed from the posted fields was saved as the identity
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("buyer_sp", Context.MODE_PRIVATE)
                .getString("sqidentity", "{}");
        JSONObject identity = new JSONObject(saved);
        assertEquals("user-7", identity.getString("openId"));
        assertFalse(identity.getString("AccessToken").isEmpty());
        // Later requests carry the signed-in user in ymt-pars
        SQShopApi.loadFacade(cls -> { });
        // Waits for a storefront request whose ymt-pars carries an access token, since requests
        // sent before the login have none.
        ShopTestSupport.waitFor("next request", () -> lastYmtPars() != null && lastYmtPars().contains("accesstoken="));
        assertTrue(lastYmtPars().contains("accesstoken=" + identity.getString("AccessToken")));

        SQShopApi.bindMemberCardNo("CARD-1");
        assertEquals("CARD-1", AccountManager.getInstance().getMemno());
        assertEquals("CARD-1", RuntimeEnvironment.getApplication().getSharedPreferences("buyer_sp", Context.MODE_PRIVATE)
                .getString("SDK_CARD_NO_KEY", ""));

        // Clearing drops the events from the login and the card binding, so the list below holds
        // only what logout posts.
        events.codes.clear();
        SQShopApi.logout();
        assertFalse(SQShopApi.isLogin());
        assertEquals("", AccountManager.getInstance().getMemno());
        // identity changed (12), card changed (12), then logout (11)
        assertEquals(Arrays.asList(12, 12, 11), events.codes);
    }

    /**
     * Returns the ymt-pars header of the most recent storefront request, or null if none has been
     * recorded.
     */
    private String lastYmtPars() {
        String last = null;
        for (ShopServer.Received r : ShopTestSupport.server().received()) {
            if (r.path.equals("api/social/getshopfrontconfig")) {
                last = r.headers.getFirst("ymt-pars");
            }
        }
        return last;
    }

    @Test
    public void ssoWithoutUserIdOrWhenLoggedInSendsNothing() throws Exception {
        int before = ShopTestSupport.countRequests(LOGIN);
        sso(user(""), false);
        // An empty user id is refused at once: the callback runs before sso returns, with -1 and
        // no request sent.
        assertEquals(Arrays.asList("-1:sso login faild! params need useruuid"), results);

        sso(user("user-8"), false);
        ShopTestSupport.waitFor("login answer", () -> results.size() == 2);
        // Already logged in, a non-forced sso answers "0:" without sending a request. So
        // results.get(2) is filled without waiting, and the count stays at before + 1.
        sso(user("user-9"), false);
        assertEquals("0:", results.get(2));
        assertEquals(before + 1, ShopTestSupport.countRequests(LOGIN));

        // Forced, it logs in again
        sso(user("user-9"), true);
        ShopTestSupport.waitFor("forced login answer", () -> results.size() == 4);
        assertEquals("0:", results.get(3));
        // The forced login replaced the saved account, so the openId is now the second user's.
        assertEquals("user-9", AccountManager.getInstance().accountJsonObject.getString("openId"));
    }

    @Test
    public void loginRefusedByTheServerReportsItsMessage() throws Exception {
        // Spaces are not an empty id, so forced sso sends them on, and the server's refusal
        // message becomes the callback's msg with code -1.
        sso(user("   "), true);
        ShopTestSupport.waitFor("login answer", () -> !results.isEmpty());
        assertEquals(Arrays.asList("-1:openId is required"), results);
        assertFalse(SQShopApi.isLogin());
    }

    @Test
    public void savingTheSameIdentityAgainPostsNoChange() {
        AccountManager account = AccountManager.getInstance();
        account.saveIdentity("{\"AccessToken\":\"t1\",\"userId\":5}");
        events.codes.clear();
        // Saving an identical JSON string posts no event. Changing only the AccessToken posts
        // exactly one event with code 12.
        account.saveIdentity("{\"AccessToken\":\"t1\",\"userId\":5}");
        assertTrue(events.codes.isEmpty());
        account.saveIdentity("{\"AccessToken\":\"t2\",\"userId\":5}");
        assertEquals(Arrays.asList(12), events.codes);
    }
}
