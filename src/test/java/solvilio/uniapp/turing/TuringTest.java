/*
 * Runs the Turing module through UniSDKInstance: initConfigTuringShield with a channel answers
 * errorCode 0, and each callTuringShield then answers a device token. With the TuringRiskService
 * here, the token is the SHA-256 hex digest of the channel, Android id and packages. That makes it
 * 64 characters long and the same on every call from the same device.
 */
package solvilio.uniapp.turing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The uni-app Turing shield module: set up with a channel, then asked for the device's risk token. */
@RunWith(RobolectricTestRunner.class)
public class TuringTest {
    /**
     * Index 0 holds the init answer, and each later call's answer follows in order.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * JUnit makes a new instance per test, so each test gets its own activity and runtime.
     */
    private final UniSDKInstance runtime = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void initThenCallAnswersTheDeviceToken() {
        Turing module = runtime.createModule(Turing.class);
        runtime.callModuleMethod(module, "initConfigTuringShield", JSONArray.parseArray("[{\"channel\":105}]"), answers::add);
        assertEquals(0, ((JSONObject) answers.get(0)).getIntValue("errorCode"));

        runtime.callModuleMethod(module, "callTuringShield", JSONArray.parseArray("[{}]"), answers::add);
        runtime.callModuleMethod(module, "callTuringShield", JSONArray.parseArray("[{}]"), answers::add);
        JSONObject first = (JSONObject) answers.get(1);
        assertEquals(0, first.getIntValue("errorCode"));
        // A SHA-256 digest is 32 bytes, and two hex characters per byte give 64.
        assertEquals(64, first.getString("deviceToken").length());
        // Two calls with the same device and channel must give the same token.
        assertEquals(first.getString("deviceToken"), ((JSONObject) answers.get(2)).getString("deviceToken"));
    }

    @Test
    public void callBeforeInitAnswersAnError() {
        Turing module = runtime.createModule(Turing.class);
        runtime.callModuleMethod(module, "callTuringShield", JSONArray.parseArray("[{}]"), answers::add);
        // Without initConfigTuringShield first, the call answers a nonzero errorCode instead of a
        // token.
        assertNotEquals(0, ((JSONObject) answers.get(0)).getIntValue("errorCode"));
    }
}
