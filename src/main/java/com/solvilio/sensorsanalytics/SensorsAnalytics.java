/*
 * Starts the Sensors Data analytics SDK when Cordova initializes the plugin. It reads the server
 * URL from the SA_SERVER_URL preference and turns on auto-tracking, crash tracking, the JavaScript
 * bridge and logging, but leaves collection disabled. JavaScript later calls "enableDataCollect"
 * to switch collection on, register the platform super property and record the install. It calls
 * "getAnonymousId" to receive the SDK's anonymous id.
 */
package com.solvilio.sensorsanalytics;

import android.app.Activity;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorsAnalytics extends CordovaPlugin {
    private Activity activity;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // 初始化代码
        this.activity = cordova.getActivity();
        // A missing preference yields the empty string, which is passed to SAConfigOptions as is.
        final String serverUrl = preferences.getString("SA_SERVER_URL", "");
        try {
            SAConfigOptions saConfigOptions = new SAConfigOptions(serverUrl);
            saConfigOptions.setAutoTrackEventType(3)
                    .enableTrackAppCrash()
                    .enableJavaScriptBridge(true)
                    .enableLog(true);

            // 不采集数据
            saConfigOptions.disableSDK(true);
            SensorsDataAPI.startWithConfigOptions(this.activity, saConfigOptions);
        } catch (Exception e) {
            // Setup errors are only printed, so initialize returns normally and the plugin still
            // receives execute calls.
            e.printStackTrace();
        }
    }


    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {


        if ("enableDataCollect".equals(action)) {
            SensorsDataAPI.enableSDK();
            // The disabled SDK drops these, so they are set once collection is on
            JSONObject properties = new JSONObject();
            properties.put("platform_type", "Android");
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);

            //追踪应用安装
            SensorsDataAPI.sharedInstance().trackAppInstall();
            // The JS side receives the string "true", not a boolean.
            callbackContext.success("true");
        }else if("getAnonymousId".equals(action)){
            try {
                String id = this.getAnonymousId();
                callbackContext.success(id);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            // Names not matched above are reported to Cordova as not found.
            return false;
        }
        return true;
    }

    /**
     * 得到神策的匿名id
     */
    public String getAnonymousId(){
        // Reads from the shared instance that startWithConfigOptions set up in initialize.
        return SensorsDataAPI.sharedInstance().getAnonymousId();
    }
}
