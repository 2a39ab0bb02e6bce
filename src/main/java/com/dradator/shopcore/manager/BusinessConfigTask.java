package com.dradator.shopcore.manager;

import com.dradator.shopcore.manager.Api.CloudLoginRequest;

import java.util.ArrayList;
import java.util.HashMap;

public final class BusinessConfigTask implements Runnable {
    @Override
    public void run() {
        ArrayList keys = TabManager.tabs;
        HashMap params = new HashMap();
        params.put("keys[0]", "sqbuyer_ainfo");
        params.put("keys[1]", "safe_host");

        BusinessConfigCallback callback = new BusinessConfigCallback(AppHolder.AppContextHolder.appContext);
        CloudLoginRequest.InstanceHolder.INSTANCE.get("api/globalconf/businessconfiglist", params, callback);
    }
}
