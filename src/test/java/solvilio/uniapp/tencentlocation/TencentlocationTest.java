/*
 * Drives the Tencentlocation module through a UniSDKInstance built on a Robolectric activity.
 * Module methods are called by name with callModuleMethod, and every answer lands in the answers
 * list, whether it comes through a callback or a global event listener. Location fixes are faked
 * with the fix proxy and handed straight to onLocationChanged, so no real location service runs.
 * The picker tests build SearchPOIActivity from the intent the module launched, then hand its
 * result back through runtime.onActivityResult, as a host would. create gives each test a fresh
 * activity, runtime and module.
 */
package solvilio.uniapp.tencentlocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.tencent.map.geolocation.TencentLocation;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The uni-app Tencent location module and the place picker it opens. */
@RunWith(RobolectricTestRunner.class)
public class TencentlocationTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Collects answers and events in arrival order; tests read them by index, so get(0) is the
     * first thing the module sent back.
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;
    private UniSDKInstance runtime;
    private Tencentlocation module;

    @Before
    public void create() {
        // setup() moves the activity through create, start and resume before the runtime is built
        // on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        runtime = new UniSDKInstance(activity);
        // The module comes from the runtime, so its callbacks, events and activity results all go
        // through this runtime.
        module = runtime.createModule(Tencentlocation.class);
    }

    /** A location fix as the location SDK delivers it. */
    static TencentLocation fix(double longitude, double latitude, String name) {
        // The proxy implements only TencentLocation: the three getters return the given values,
        // and every other method returns a blank default.
        return (TencentLocation) Proxy.newProxyInstance(TencentLocation.class.getClassLoader(),
                new Class<?>[]{TencentLocation.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLongitude":
                            return longitude;
                        case "getLatitude":
                            return latitude;
                        case "getName":
                            return name;
                        default:
                            Class<?> type = method.getReturnType();
                            // A primitive getter cannot return null, so boolean getters give false
                            // and other primitives give 0.
                            return type == boolean.class ? false : type.isPrimitive() ? 0 : null;
                    }
                });
    }

    @Test
    public void permissionIsCheckedAndRequested() {
        runtime.callModuleMethod(module, "checkLocationPermissionFn", null, answers::add);
        shadowOf(activity.getApplication()).grantPermissions(FINE);
        runtime.callModuleMethod(module, "checkLocationPermissionFn", null, answers::add);
        // The first check ran before any grant and answered DENIED; after only FINE is granted the
        // same call answers GRANTED, with coarse never granted.
        assertEquals("DENIED", answers.get(0));
        assertEquals("GRANTED", answers.get(1));

        runtime.callModuleMethod(module, "requestPermissions", null, null);
        // requestPermissions was called with a null callback, so its effect is read from the
        // shadow's record of the last request.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11111, asked.requestCode);
        // assertArrayEquals compares element by element, so coarse must come before fine.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, FINE}, asked.requestedPermissions);
    }

    @Test
    public void aSingleFixIsSentAsTheOnLocationChangedEvent() {
        // The listener is registered before any fix arrives, so the emitted event is added to
        // answers.
        runtime.addGlobalEventListener("onLocationChanged", answers::add);
        runtime.callModuleMethod(module, "initLocation", null, null);
        runtime.callModuleMethod(module, "startSingleLocation", null, null);
        // Example: the fix (113.93, 22.54, "Shop") with ERROR_OK must reach the page unchanged, as
        // longitude, latitude and name keys of one map.
        module.onLocationChanged(fix(113.93, 22.54, "Shop"), TencentLocation.ERROR_OK, "");

        Map<?, ?> event = (Map<?, ?>) answers.get(0);
        assertEquals(113.93, event.get("longitude"));
        assertEquals(22.54, event.get("latitude"));
        assertEquals("Shop", event.get("name"));
    }

    @Test
    public void aFailedFixIsNotSentAsALocation() {
        runtime.addGlobalEventListener("onLocationChanged", answers::add);
        runtime.callModuleMethod(module, "initLocation", null, null);
        runtime.callModuleMethod(module, "startSingleLocation", null, null);
        // The same steps with ERROR_NETWORK emit nothing, so a failed fix is dropped rather than
        // sent with zero coordinates.
        module.onLocationChanged(fix(0, 0, null), TencentLocation.ERROR_NETWORK, "network error");
        assertTrue(answers.isEmpty());
    }

    @Test
    public void thePickersMenuIsPreparedWithoutAskingAgain() {
        SearchPOIActivity picker = Robolectric.buildActivity(SearchPOIActivity.class).setup().get();
        Toolbar bar = new Toolbar(picker);
        ((ViewGroup) picker.findViewById(android.R.id.content)).addView(bar);
        // Setting the support action bar makes the picker prepare its options menu through tasks
        // posted to the main looper.
        picker.setSupportActionBar(bar);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop stops after 100 tasks, so a preparation that keeps posting itself fails at the
        // assertion below instead of hanging the test.
        for (int i = 0; i < 100 && !main.isIdle(); i++) {
            main.runOneTask(); // each preparation asking for another would keep the main thread busy
        }
        assertTrue(main.isIdle());
    }

    @Test
    public void openAddressMapAnswersThePlaceConfirmedInThePicker() {
        // The argument list "[{}]" holds one empty options object.
        runtime.callModuleMethod(module, "openAddressMap", com.alibaba.fastjson.JSONArray.parseArray("[{}]"), answers::add);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchPOIActivity.class.getName(), started.intent.getComponent().getClassName());

        // The picker is built from the very intent the module started, so whatever the module put
        // on it reaches the picker.
        SearchPOIActivity picker = Robolectric.buildActivity(SearchPOIActivity.class, started.intent).setup().get();
        Button confirm = picker.findViewById(R.id.confirm_place);
        // Confirm stays disabled until a usable fix has arrived.
        assertFalse(confirm.isEnabled());
        picker.onLocationChanged(fix(113.93, 22.54, "Shop"), TencentLocation.ERROR_OK, "");
        assertEquals("Shop", ((TextView) picker.findViewById(R.id.place_name)).getText().toString());
        confirm.performClick();
        assertTrue(picker.isFinishing());

        // The result goes back under the request code the module itself used, just as the system
        // would return it.
        runtime.onActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JSONObject place = (JSONObject) answers.get(0);
        assertEquals("Shop", place.getString("name"));
        // A delta of 0 demands exactly the coordinates the fix gave.
        assertEquals(113.93, place.getDoubleValue("longitude"), 0);
        assertEquals(22.54, place.getDoubleValue("latitude"), 0);
    }

    @Test
    public void aPickerLeftWithoutAPlaceAnswersNothing() {
        runtime.callModuleMethod(module, "openAddressMap", com.alibaba.fastjson.JSONArray.parseArray("[{}]"), answers::add);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchPOIActivity picker = Robolectric.buildActivity(SearchPOIActivity.class, request).setup().get();
        picker.onLocationChanged(fix(0, 0, null), TencentLocation.ERROR_NETWORK, "network error");
        assertFalse(picker.findViewById(R.id.confirm_place).isEnabled());
        // After a failed fix, place_name shows the error reason and confirm stays disabled.
        assertEquals("network error", ((TextView) picker.findViewById(R.id.place_name)).getText().toString());
        picker.getOnBackPressedDispatcher().onBackPressed();

        // Leaving with back sets no place, so the module's callback must get no answer.
        runtime.onActivityResult(Tencentlocation.MAP_ADDRESS_REQUEST_CODE, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(answers.isEmpty());
    }
}
