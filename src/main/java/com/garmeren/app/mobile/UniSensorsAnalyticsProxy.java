/*
 * Starts the Sensors Analytics SDK when the uni-app main process is created, using a server URL
 * read from the bundled assets/config.json. getConfig reads and parses that file, returning an
 * empty object on any read or parse error. initSensorsDataAPI takes "sensorsUrl" from it, enables
 * auto-tracking, crash capture, logging and the WebView JS bridge, then starts the SDK.
 * Sub-processes only log and are not initialised.
 */
package com.garmeren.app.mobile;

import android.app.Application;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.dcloud.feature.uniapp.UniAppHookProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class UniSensorsAnalyticsProxy implements UniAppHookProxy {
    @Override
    public void onSubProcessCreate(Application app) {
        Log.i("AnalyticsProxy", "onSubProcessCreate");
    }

    @Override
    public void onCreate(Application app) {
        Log.i("AnalyticsProxy", "onCreate");
        initSensorsDataAPI(app);
    }

    /**
     * Read and parse errors are printed, not thrown. If config.json cannot be opened, the buffer
     * stays empty and parsing fails, so the empty JSONObject created here is returned.
     */
    private JSONObject getConfig(Application app) {
        StringBuffer jsonStringBuf = new StringBuffer();
        JSONObject config = new JSONObject();

        try {
            InputStream inputStream = app.getAssets().open("config.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(inputStreamReader);

            String line = "";
            // The first line goes in without a leading newline so the joined text keeps the file's
            // line breaks. For an empty file readLine returns null, which StringBuffer appends as
            // the text "null", so parsing fails and the empty config is returned.
            jsonStringBuf.append(bufReader.readLine());
            while ((line = bufReader.readLine()) != null){
                jsonStringBuf.append("\n" + line);
            }

            bufReader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            config = new JSONObject(jsonStringBuf.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * 初始化神策数据的配置
     */
    private void initSensorsDataAPI(Application app) {
        JSONObject config = getConfig(app);

        String sensorsUrl = "";
        try {
            // A missing key throws JSONException and leaves sensorsUrl empty, and the SDK is still
            // started with it. A non-string value throws ClassCastException instead.
            sensorsUrl = (String) config.get("sensorsUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("initSensorsDataAPI", sensorsUrl);

        SAConfigOptions saConfigOptions = new SAConfigOptions(sensorsUrl);

// 打开自动埋点：启动、退出、点击、页面浏览
        saConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_CLICK |
                SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END |
                SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN);

// 打开 App 崩溃的 $AppCrashed 采集
        saConfigOptions.enableTrackAppCrash();

// 开启 SDK 日志
        saConfigOptions.enableLog(true);

// 开启与 WebView 中 JS SDK 的打通
        saConfigOptions.enableJavaScriptBridge(true);


// 初始化 SDK
        SensorsDataAPI.startWithConfigOptions(app, saConfigOptions);
    }
}
