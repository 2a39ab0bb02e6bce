/*
 * Runnable that asks the cloud API's business config list endpoint for three named settings and
 * hands the reply to a BusinessConfigCallback built with the app context and a target page
 * version.
 */
package com.dradator.shopcore.manager;

import api.CloudLoginRequest;
import app.ui.AppContextHolder;

import java.util.HashMap;

public final class BusinessConfigTask implements Runnable {
    @Override
    public void run() {
        HashMap params = new HashMap();
        params.put("keys[0]", "sqbuyer_ainfo");
        params.put("keys[1]", "safe_host");
        params.put("keys[2]", "sqbuyer_www_package");

        // The package asked for is the one after the pages in use
        BusinessConfigCallback callback = new BusinessConfigCallback(AppContextHolder.appContext, PagesManager.getInstance().getJsVersionCode() + 1);
        CloudLoginRequest.getInstance().get("api/globalconf/businessconfiglist", params, callback);
    }
}
