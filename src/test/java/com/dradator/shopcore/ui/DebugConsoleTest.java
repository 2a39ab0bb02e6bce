/*
 * Opens SinglePageActivity on a local page with the app marked debuggable, then works the debug
 * console through its floating drag view. The console is a DebugDialog with three pages: a log
 * list of the page's console messages with level tabs, a settings form, and a system info list.
 * The tests read each page by pulling its fragment from the dialog and forcing its RecyclerView
 * through a fixed-size layout. tearDown undoes the debuggable flag and the static AppConfig
 * switches that the settings test changes.
 */
package com.dradator.shopcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.manager.ConsoleMessageStore;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.utils.BuyerPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DebugConsoleTest {
    private Application app;
    private SinglePageActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The flag is raised before the activity is built, because openConsole expects the drag
        // view to be VISIBLE.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ShopTestSupport.register();
        activity = ShopTestSupport.buildActivity(SinglePageActivity.class,
                new Intent(app, SinglePageActivity.class).putExtra("url", "coupons.html")).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        ShopTestSupport.closeScreens();
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // These AppConfig fields are static and the settings panel writes them, so they are reset
        // here to keep them from reaching later tests.
        AppConfig.IS_CDFI = 0;
        AppConfig.IS_PLATFORM = 0;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so that posted fragment transactions, clicks
        // and dialog shows have taken effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The console is looked up by the tag it is shown under, the activity's class name. The
     * visibility check fails fast if the debug entry is missing.
     */
    private DebugDialog openConsole() {
        assertEquals(View.VISIBLE, activity.dragView.getVisibility());
        activity.dragView.performClick();
        idle();
        return (DebugDialog) activity.getSupportFragmentManager().findFragmentByTag(SinglePageActivity.class.getName());
    }

    /**
     * A detached RecyclerView has no child views until it is measured and laid out. The fixed 1080
     * by 4000 pass binds enough rows for findViewHolderForAdapterPosition to return holders
     * instead of null.
     */
    private static RecyclerView rows(View page) {
        RecyclerView list = page.findViewById(com.dradator.shopcore.R.id.fl_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void consoleListsThePageMessagesFiltersByLevelAndCopiesARow() {
        // The message store is a singleton that other tests also fill, so it is cleared first to
        // make the expected count exactly the two messages below.
        ConsoleMessageStore.getInstance().clear();
        WebView web = (WebView) activity.fragment.webView.getView();
        // The messages are fed straight into the page's WebChromeClient, as the WebView would do
        // on console output.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("hello", "app.js", 3, ConsoleMessage.MessageLevel.LOG));
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("boom", "app.js", 9, ConsoleMessage.MessageLevel.ERROR));

        DebugDialog console = openConsole();
        assertEquals(3, console.viewPager.getAdapter().getCount());
        assertEquals("日志", console.tabLayout.getTabAt(0).getText().toString());
        LogFragment log = (LogFragment) console.getFragments().get(0);
        RecyclerView list = rows(log.getView());
        assertEquals(2, list.getAdapter().getItemCount());

        // Tab 4 is the error filter. Filtered rows are hidden as GONE rather than removed, so the
        // adapter still holds both rows: the log row at position 0 is hidden and the error row at
        // 1 stays visible.
        log.tabLayout.getTabAt(4).select();
        idle();
        list = rows(log.getView());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.getVisibility());
        View error = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, error.getVisibility());

        error.findViewById(com.dradator.shopcore.R.id.il_iv).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("boom\nsource: app.js(9)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The dialog's clear button empties the log list that the fragment shows.
        console.clearTv.performClick();
        idle();
        assertEquals(0, rows(log.getView()).getAdapter().getItemCount());
    }

    @Test
    public void settingsPanelSavesAndAppliesTheDebugSettingsThenRelaunches() throws Exception {
        // Registers TabActivity as the launcher activity, so the relaunch that follows submit has
        // a launch intent to resolve.
        ComponentName launcher = new ComponentName(app, TabActivity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        DebugDialog console = openConsole();
        console.viewPager.setCurrentItem(1);
        idle();
        DebugFragment panel = (DebugFragment) console.getFragments().get(1);
        // Submitting stores the form as JSON under DEBUGDATA and applies it at once. The mchId
        // field gives 77, and the checked CDFI switch is saved as isCdfi 1.
        panel.etMchId.setText("77");
        panel.switchCdfi.setChecked(true);
        panel.btnSubmit.performClick();

        JSONObject saved = new JSONObject(BuyerPrefs.getString("DEBUGDATA", ""));
        assertEquals(77, saved.getInt("mchId"));
        assertEquals(1, saved.getInt("isCdfi"));
        assertEquals(77, AppConfig.APP_MCH_ID);
        assertEquals(1, AppConfig.IS_CDFI);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, relaunch.getComponent());
    }

    @Test
    public void systemPanelShowsDeviceAppAndResourceLines() {
        DebugDialog console = openConsole();
        console.viewPager.setCurrentItem(2);
        idle();
        SysFragment sys = (SysFragment) console.getFragments().get(2);
        RecyclerView list = rows(sys.getView());
        // The system page is expected to list at least four lines, and the first one must start
        // with System: and include the app's display name.
        assertTrue(list.getAdapter().getItemCount() >= 4);
        String first = ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.dradator.shopcore.R.id.il_tv)).getText().toString();
        assertTrue(first, first.startsWith("System:") && first.contains(app.getString(com.dradator.shopcore.R.string.shop_core_app_name)));
    }
}
