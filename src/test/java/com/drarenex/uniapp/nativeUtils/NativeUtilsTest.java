/*
 * Calls getNativeDeviceId twice on the NativeUtils module. It checks that the id is non-empty,
 * equals DeviceKit.getDeviceId for the same activity and is the same on both calls.
 */
package com.drarenex.uniapp.nativeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dradator.shopcore.utils.DeviceKit;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The uni-app native utilities module answers the same device id the shop SDK uses. */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {

    @Test
    public void getNativeDeviceIdAnswersTheDeviceId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance runtime = new UniSDKInstance(activity);
        NativeUtils module = runtime.createModule(NativeUtils.class);
        List<Object> answers = new ArrayList<>();
        runtime.callModuleMethod(module, "getNativeDeviceId", null, answers::add);
        // The second call checks that the id stays the same across calls.
        runtime.callModuleMethod(module, "getNativeDeviceId", null, answers::add);

        String id = ((JSONObject) answers.get(0)).getString("deviceId");
        assertFalse(id.isEmpty());
        // The same activity is passed to DeviceKit, so both ids are read against the same context.
        assertEquals(DeviceKit.getDeviceId(activity), id);
        assertEquals(id, ((JSONObject) answers.get(1)).getString("deviceId"));
    }
}
