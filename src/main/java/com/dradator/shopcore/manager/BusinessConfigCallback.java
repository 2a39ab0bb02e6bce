/*
 * Handles the business configuration answer. If the answer names a pages package, it starts the
 * download with the target version. If it describes an app newer than the installed one, it posts
 * an upgrade event. In debuggable builds the package address gains a _debug suffix. Errors go only
 * to the base class's logging.
 */
package com.dradator.shopcore.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import app.http.ResponseCallback;
import com.dradator.shopcore.model.BusinessConfigModel;
import com.dradator.shopcore.model.Debug;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.model.UpgradeModel;
import com.dradator.shopcore.utils.AppInfoUtil;
import com.dradator.shopcore.utils.CommonUtil;

import org.greenrobot.eventbus.EventBus;

public final class BusinessConfigCallback extends ResponseCallback<BusinessConfigModel> {
    /**
     * The version handed to PagesManager.loadZip along with the package address.
     */
    public final int targetVersion;

    public BusinessConfigCallback(Context context, int targetVersion) {
        super(context);
        this.targetVersion = targetVersion;
    }

    @Override
    public final TypeReference<BusinessConfigModel> getTypeReference() {
        return new TypeReference<BusinessConfigModel>() {
        };
    }

    @Override
    public final void onError(int errorCode, String message) {
        super.onError(errorCode, message);
    }

    @Override
    public final void onNext(BusinessConfigModel model) {
        BusinessConfigModel.Config config = model.configs;
        if (config != null) {
            String zipUrl = config.sqbuyer_www_package;
            if (!TextUtils.isEmpty(zipUrl)) {
                String url = model.configs.sqbuyer_www_package;
                if (Debug.isDebug() == 1) {
                    // For example, pages.zip becomes pages_debug.zip. replace changes every .zip
                    // in the address.
                    url = url.replace(".zip", "_debug.zip");
                }
                PagesManager.getInstance().loadZip(url, targetVersion);
            }
            if (!TextUtils.isEmpty(config.sqbuyer_ainfo)) {
                JSONObject appInfo = JSON.parseObject(config.sqbuyer_ainfo);
                // Event 6 carries the upgrade state and url. It is posted only when the offered
                // version is newer than the installed version name; an equal or older version
                // posts nothing.
                if (CommonUtil.compareVersion(appInfo.getString("version"), AppInfoUtil.getVersionName(context)) > 0) {
                    EventBus.getDefault().post(new MessageEvent(6, new UpgradeModel(appInfo.getIntValue("state"), appInfo.getString("url"))));
                }
            }
        }
    }
}
