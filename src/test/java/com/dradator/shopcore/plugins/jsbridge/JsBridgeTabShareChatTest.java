/*
 * Tests for the "JsBridge" actions that reach the tab shell, the chat module and the share sheet.
 * The tab test builds a real TabActivity and wraps it in its own CordovaPage, so red dots and
 * badges land on that shell's TabItemView views. The chat test clears ChatInitializer's private
 * "initialized" flag by reflection and expects each action to set it again. The share tests look
 * the ShareDialog up in the support fragment manager under the activity's class name.
 */
package com.dradator.shopcore.plugins.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.chat.ChatInitializer;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.ui.ShareDialog;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.ui.TabActivity;
import com.dradator.shopcore.view.TabItemView;
import com.solvilio.CordovaPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTabShareChatTest extends BridgeTestBase {

    private static TabItemView tab(TabActivity shell, int index) {
        // Each tab's custom view is the TabItemView that holds its red dot (countView) and its
        // badge (badgeView).
        return (TabItemView) shell.tabLayout.getTabAt(index).getCustomView();
    }

    @Test
    public void redDotAndBadgeReachTheTabShell() throws Exception {
        TabActivity shell = ShopTestSupport.buildActivity(TabActivity.class, null).setup().get();
        CordovaPage home = new CordovaPage(shell);
        // The test does not rely on a fixed tab order, so it searches tabModels for the index
        // whose key is "Cart".
        int cart = 0;
        while (!"Cart".equals(shell.tabModels.get(cart).getKey())) {
            cart++;
        }

        // The page calls the cart tab "shoppingcart". show makes countView VISIBLE, and hide makes
        // it INVISIBLE rather than GONE.
        home.exec("JsBridge", "showTabBarRedDot", "shoppingcart");
        assertEquals(View.VISIBLE, tab(shell, cart).countView.getVisibility());

        home.exec("JsBridge", "hideTabBarRedDot", "shoppingcart");
        assertEquals(View.INVISIBLE, tab(shell, cart).countView.getVisibility());

        // The badge is a separate view from the red dot and shows the given text.
        home.exec("JsBridge", "setTabBarBadge", new JSONObject().put("url", "shoppingcart").put("text", "3"));
        assertEquals(View.VISIBLE, tab(shell, cart).badgeView.getVisibility());
        assertEquals("3", tab(shell, cart).badgeView.getText().toString());
    }

    @Test
    public void openChatAndOpenChatListStartTheChatModule() throws Exception {
        Field initialized = ChatInitializer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ChatInitializer chat = ChatInitializer.getInstance();

        // The flag is cleared before each action, so a true value afterwards proves that action
        // ran the initializer.
        initialized.setBoolean(chat, false);
        page.exec("JsBridge", "openChat", new JSONObject().put("toUserId", "u9").put("scene", "goods")
                .put("attach", new JSONObject().put("goodsId", 3)));
        assertTrue(initialized.getBoolean(chat));

        initialized.setBoolean(chat, false);
        page.exec("JsBridge", "openChatList");
        assertTrue(initialized.getBoolean(chat));
    }

    @Test
    public void shareOpensTheShareSheetWithTheSupportedEntries() throws Exception {
        JSONArray options = new JSONArray()
                .put(new JSONObject().put("type", 1).put("title", "Goods").put("webpageUrl", "https://localhost/g"))
                .put(new JSONObject().put("type", 9));

        // Only the entry of type 1 is expected on the sheet. The type 9 entry is left out.
        page.exec("JsBridge", "share", options);
        page.poll();

        ShareDialog sheet = (ShareDialog) page.activity.getSupportFragmentManager()
                .findFragmentByTag(SinglePageActivity.class.getName());
        assertEquals(1, sheet.getShareList().size());
        assertEquals("Goods", sheet.getShareList().get(0).getTitle());
    }

    @Test
    public void shareWithoutEntriesOpensNothing() {
        // An empty array opens no sheet, and a call with no argument fails outright.
        page.exec("JsBridge", "share", new JSONArray());
        assertFalse(page.exec("JsBridge", "share").success);
        page.poll();

        assertNull(page.activity.getSupportFragmentManager().findFragmentByTag(SinglePageActivity.class.getName()));
    }
}
