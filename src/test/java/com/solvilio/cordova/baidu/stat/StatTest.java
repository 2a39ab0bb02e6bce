/*
 * Checks that the BaiduStat plug-in forwards page and event calls to the statistics service, seen
 * as messages logged under the StatService tag. It also checks that calls with missing arguments
 * or unknown actions are refused with a status and not an answer.
 */
package com.solvilio.cordova.baidu.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradator.shopcore.ShopTestSupport;
import com.solvilio.CordovaPage;
import com.solvilio.CordovaPage.Answer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Baidu statistics on a shop page: page and event calls reach the statistics service; none answers. */
@RunWith(RobolectricTestRunner.class)
public class StatTest {
    private CordovaPage page;

    @Before
    public void open() {
        page = CordovaPage.open("item.html");
        // Clearing after the page opens means only entries logged from here on are read, starting
        // with the two asserted to begin with setOn and start.
        ShadowLog.clear();
    }

    @After
    public void close() {
        ShopTestSupport.closeScreens();
    }

    /**
     * Collects the message of each entry logged under the StatService tag, in logged order.
     */
    private static List<String> recorded() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void pageAndEventCallsAreRecorded() throws Exception {
        assertNull(page.exec("BaiduStat", "onPageStart", "home"));
        // With a JSON null attribute map only the id and label are logged; with a map, "x1" and
        // the map's entries follow, and a duration is logged with "ms".
        page.exec("BaiduStat", "onEvent", "buy", "cart", JSONObject.NULL);
        page.exec("BaiduStat", "onEvent", "buy", "cart", new JSONObject().put("sku", "A1"));
        page.exec("BaiduStat", "onEventDuration", "read", "item", 1500);
        page.exec("BaiduStat", "onPageEnd", "home");

        List<String> lines = recorded();
        assertTrue(lines.get(0), lines.get(0).startsWith("setOn"));
        assertTrue(lines.get(1), lines.get(1).startsWith("start"));
        assertEquals("onPageStart home", lines.get(2));
        assertEquals("onEvent buy cart", lines.get(3));
        assertEquals("onEvent buy cart x1 {sku=A1}", lines.get(4));
        assertEquals("onEventDuration read item 1500ms", lines.get(5));
        assertEquals("onPageEnd home", lines.get(6));
    }

    @Test
    public void missingArgumentsAndUnknownActionsAreRefused() {
        // onEventStart given only an id lacks an argument and is refused with JSON_EXCEPTION,
        // while an unknown action gets INVALID_ACTION.
        assertEquals(Answer.JSON_EXCEPTION, page.exec("BaiduStat", "onEventStart", "only-id").status);
        assertEquals(Answer.INVALID_ACTION, page.exec("BaiduStat", "onCrash").status);
    }
}
