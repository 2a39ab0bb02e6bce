/*
 * Exposes one uni-app method to JavaScript that reads a device identifier through the module's
 * context and hands it back as a JSON object.
 */
package com.drarenex.uniapp.nativeUtils;

import com.alibaba.fastjson.JSONObject;
import com.dradator.shopcore.utils.DeviceKit;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

//原生工具类
public class NativeUtils extends UniModule {

    //获取手机串号
    @UniJSMethod(uiThread = false)
    public void getNativeDeviceId(UniJSCallback callback) {
        // Runs off the UI thread.
        String deviceId = DeviceKit.getDeviceId(mUniSDKInstance.getContext());
        JSONObject ret = new JSONObject();
        ret.put("deviceId",deviceId);
        // The script side receives an object with a single deviceId key.
        callback.invoke(ret);
    }
}
