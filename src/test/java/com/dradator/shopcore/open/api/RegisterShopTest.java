/*
 * Checks what SQShopApi.registerShop leaves in AppConfig and AppContextHolder, and what it fetches
 * from ShopServer. The first test relies on setUp's registration with ShopTestSupport's config,
 * then runs the main looper until the skin and language answers have been applied. The second test
 * registers again with a fixed h5 domain and checks the host names derived from it. It then shows
 * that an explicit domain overrides the derived one.
 */
package com.dradator.shopcore.open.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.manager.LocaleManager;
import com.dradator.shopcore.manager.SkinManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.open.SQShopConfigModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import app.ui.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
// The JDK's own TLS serves the stand-in and trusts it through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegisterShopTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.register();
    }

    @Test
    public void registerSetsConfigContextAndFetchesSkinAndLanguages() throws Exception {
        assertEquals(ShopTestSupport.MCH_ID, AppConfig.APP_MCH_ID);
        assertEquals("wx-test-app", AppConfig.WECHAT_APP_ID);
        assertEquals(ShopTestSupport.server().h5Domain(), AppConfig.WWW_H5_DOMAIN);
        assertEquals("appsdk_" + ShopTestSupport.MCH_ID, AppConfig.EN_NAME);
        assertEquals("shoptest", AppConfig.SCHEME);
        assertEquals(1, AppConfig.IS_MEMBER_MODE);
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.getAppContext());

        // The stand-in's skin: sub2Color rgba(34, 102, 204, 1), luxury style 1; its default language en_US
        SkinManager skin = SkinManager.getInstance();
        ShopTestSupport.waitFor("skin config", () -> skin.getLuxuryLevel() == 1);
        // 0xFF2266CC is rgba(34, 102, 204, 1) as ARGB: alpha 1 gives FF, then 34 is 0x22, 102 is
        // 0x66 and 204 is 0xCC.
        assertEquals(0xFF2266CC, skin.getThemeColor());
        ShopTestSupport.waitFor("language list", () -> "en_US".equals(LocaleManager.getInstance().getLanguage()));
        // At least one skin request must have reached the server.
        assertTrue(ShopTestSupport.countRequests("api/prod/shopStyleConfig") > 0);
    }

    @Test
    public void domainAndStaticHostComeFromTheH5Domain() throws Exception {
        SQShopConfigModel model = ShopTestSupport.config();
        model.setH5Domain("m.shop.test");
        SQShopApi.registerShop(RuntimeEnvironment.getApplication(), model, 1);

        // Dropping the first label of m.shop.test gives shop.test. The s1 and ylog hosts are
        // protocol-relative, while the staticontent host gets an https prefix.
        assertEquals("shop.test", AppConfig.WWW_DOMAIN);
        assertEquals("//s1.shop.test", AppConfig.WWW_S1_DOMAIN);
        assertEquals("//ylog.shop.test", AppConfig.WWW_YLOG_DOMAIN);
        assertEquals("https://staticontent.shop.test", AppConfig.API_HOST_STATIC_CONTENT);

        // Once a domain is given it replaces the value derived from the h5 domain.
        model.setDomain("other.test");
        SQShopApi.registerShop(RuntimeEnvironment.getApplication(), model, 1);
        assertEquals("other.test", AppConfig.WWW_DOMAIN);
    }
}
