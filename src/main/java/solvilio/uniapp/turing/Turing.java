/*
 * JS module that configures the risk SDK and later requests a device token from it.
 * initConfigTuringShield must run first, because it stores the Application that callTuringShield
 * passes to reqRiskDetectV2. Both methods run off the UI thread and report their results to the JS
 * callback as JSON.
 */
package solvilio.uniapp.turing;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.turingfd.sdk.base.ITuringDeviceInfoProvider;
import com.tencent.turingfd.sdk.base.ITuringPkgProvider;
import com.tencent.turingfd.sdk.base.ITuringPrivacyPolicy;
import com.tencent.turingfd.sdk.base.RiskDetectResp;
import com.tencent.turingfd.sdk.base.TuringRiskService;
import com.tencent.turingfd.sdk.base.TuringSDK;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class Turing extends UniModule {

    String TAG = "Turing";
    private Application application;

    @UniJSMethod(uiThread = false)
    public void initConfigTuringShield(JSONObject config, UniJSCallback callback) {
        Log.i(TAG, "Turing init");
        // getIntValue gives 0 when channel is absent.
        int channelId = config.getIntValue("channel");
        application = (Application)mUniSDKInstance.getContext().getApplicationContext();
        // The privacy hook always reports agreement, and the device info provider returns null for
        // IMSI, IMEI and Android ID, so this code supplies none of those values.
        int errorCode = TuringSDK.createConf(application, new ITuringPrivacyPolicy() {
            @Override
            public boolean userAgreement() {
                return true;
            }
        })
                .channel(channelId)
                .turingDeviceInfoProvider(new ITuringDeviceInfoProvider() {
                    @Override
                    public String getImsi() {
                        return null;
                    }
                    @Override
                    public String getImei() {
                        return null;
                    }
                    @Override
                    public String getAndroidId() {
                        return null;
                    }
                })
                //采集app包名
                .turingPkgProvider(new ITuringPkgProvider() {
                    @Override
                    public List<String> getPkgs() {
                        // Collects the package names of installed apps; any error is swallowed,
                        // and the names gathered so far, possibly none, are returned.
                        List<String> pkgs = new ArrayList<>();
                        try {
                            PackageManager pm = application.getPackageManager();
                            List<PackageInfo> apps = pm.getInstalledPackages(0);
                            for (PackageInfo pi : apps) {
                                pkgs.add(pi.packageName);
                            }
                        } catch (Throwable e) {
                        }
                        return pkgs;
                    }
                })
                //开启点击上报
                .enableClickRisk()
                .build().init();

        // Zero is treated as success; any other code is only logged, and it is still passed to the
        // callback.
        if (errorCode == 0) {
            Log.d(TAG, "init success");
        } else {
            Log.d(TAG, "init fail, err : " + errorCode);
        }
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("errorCode", errorCode);
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = false)
    public void callTuringShield(JSONObject params, UniJSCallback callback) {
        // Uses the Application stored by initConfigTuringShield; params is never read.
        RiskDetectResp riskDetectResp = TuringRiskService.reqRiskDetectV2(application);
        Log.i(TAG, "error : " + riskDetectResp.getErrorCode());

        if (callback != null) {
            JSONObject data = new JSONObject();
            // 错误码
            data.put("errorCode", riskDetectResp.getErrorCode());
            // Both fields are sent whatever the error code is.
            data.put("deviceToken", riskDetectResp.getDeviceToken());
            callback.invoke(data);
        }
    }

}
