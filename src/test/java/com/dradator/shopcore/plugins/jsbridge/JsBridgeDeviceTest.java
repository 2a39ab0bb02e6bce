/*
 * Calls the JsBridge device actions on the shop page that BridgeTestBase opens, and checks each
 * answer against device state set through Robolectric shadows. page.exec sends an action with
 * optional arguments and returns the immediate answer, or null when the answer comes later.
 * page.poll collects such a later answer. The state covered is location, the app settings screen,
 * the notification setting, network type, status bar icons, page height and push token. Closing
 * the screens through ShopTestSupport is also what ends a pending location request.
 */
package com.dradator.shopcore.plugins.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.view.WindowInsetsControllerCompat;

import com.dradator.shopcore.ShopTestSupport;
import com.karumi.dexter.DexterActivity;
import com.solvilio.CordovaPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeDeviceTest extends BridgeTestBase {

    @Test
    public void getLocationAnswersTheDevicesPosition() throws Exception {
        // Coarse location permission, an enabled GPS provider and a last known position let
        // getLocation answer at once from that position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        CordovaPage.Answer answer = page.exec("JsBridge", "getLocation");

        assertTrue(answer.success);
        assertEquals(31.23, answer.json().getDouble("latitude"), 1e-9);
        assertEquals(121.47, answer.json().getDouble("longitude"), 1e-9);
    }

    @Test
    public void getLocationWithoutAFixStopsAskingGpsWhenThePageCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // With no last known position there is no immediate answer, and exactly one GPS update
        // request is registered.
        assertNull(page.exec("JsBridge", "getLocation"));
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // Destroying the page's activity removes that request, leaving none.
        ShopTestSupport.closeScreens();
        assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void getLocationRefusedByTheBuyerAnswersAnError() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permission denied and a rationale due, the request goes through Dexter's own
        // screen instead of being answered at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);

        assertNull(page.exec("JsBridge", "getLocation"));
        // Dexter asks from its own screen; the rationale dialog comes first and the buyer cancels it
        Intent dexter = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Picks the rationale dialog out of all shown dialogs by its title; if several match,
            // the loop keeps the last.
            if (dialog instanceof AlertDialog && "需要获取位置权限".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                rationale = (AlertDialog) dialog;
            }
        }
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Cancelling reaches the page as a later failure answer, which poll collects.
        CordovaPage.Answer answer = page.poll();
        assertFalse(answer.success);
        assertEquals("暂无权限", answer.value());
    }

    @Test
    public void openSettingOpensTheAppsDetailsScreen() {
        page.exec("JsBridge", "openSetting");

        // openSetting starts the application-details settings screen, with a package: URI for this
        // app as its data.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void getSettingAnswersWhetherNotificationsAreOn() throws Exception {
        // With notifications off in NotificationManager, getSetting must report notification as
        // false.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);

        JSONObject setting = page.exec("JsBridge", "getSetting").json();

        assertFalse(setting.getBoolean("notification"));
    }

    @Test
    public void getNetworkTypeAnswersTheNetworkInUse() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Marks the active network as Wi-Fi, which getNetworkType reports as "wifi".
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        JSONObject network = page.exec("JsBridge", "getNetworkType").json();

        assertEquals("wifi", network.getString("networkType"));
    }

    @Test
    public void setStatusBarStyleSwitchesTheStatusBarIcons() {
        WindowInsetsControllerCompat bar = new WindowInsetsControllerCompat(page.activity.getWindow(), page.activity.getWindow().getDecorView());

        page.exec("JsBridge", "setStatusBarStyle", "light");
        // The style names the icon colour: light gives light icons, so isAppearanceLightStatusBars
        // is false, and dark makes it true.
        assertFalse(bar.isAppearanceLightStatusBars());

        page.exec("JsBridge", "setStatusBarStyle", "dark");
        assertTrue(bar.isAppearanceLightStatusBars());
    }

    @Test
    public void adjustSdkWindowSizeSetsThePageHeight() throws Exception {
        page.exec("JsBridge", "adjustSdkWindowSize", new JSONObject().put("height", 200));
        page.poll();

        float density = app.getResources().getDisplayMetrics().density;
        // The height is taken as dp and converted to pixels with the display density, rounded half
        // up. For example, density 2.625 gives (int) (525 + 0.5) = 525.
        assertEquals((int) (200 * density + 0.5f), page.fragment.webView.getView().getLayoutParams().height);
    }

    @Test
    public void adjustSdkWindowSizeWithoutSizeKeepsThePage() {
        int before = page.fragment.webView.getView().getLayoutParams().height;

        page.exec("JsBridge", "adjustSdkWindowSize");
        page.poll();

        // Without a height argument, the web view's layout height stays as it was.
        assertEquals(before, page.fragment.webView.getView().getLayoutParams().height);
    }

    @Test
    public void getXGTokenAnswersAnEmptyToken() {
        // getXGToken succeeds with an empty string as the token.
        CordovaPage.Answer answer = page.exec("JsBridge", "getXGToken");

        assertTrue(answer.success);
        assertEquals("", answer.value());
    }
}
