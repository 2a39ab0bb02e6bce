/*
 * A single fluent writer of the static AppConfig globals: each setter stores its argument in one
 * AppConfig field and returns the same instance, so calls chain. build() must run after setDomain,
 * because it derives the static-content host from WWW_DOMAIN as it stands when called.
 * setConstants overwrites several of the same fields from a saved ConfigModel, and keeps the
 * current domains where the model's are empty.
 */
package com.dradator.shopcore;

import android.text.TextUtils;

import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.ConfigModel;
import com.dradator.shopcore.utils.PagePaths;

/**
 * Fluent writer of the AppConfig globals: each setter writes the AppConfig field of the same name,
 * build() then derives the values that depend on them.
 */
public final class App {
    private static final App INSTANCE = new App();

    public static App getInstance() {
        return INSTANCE;
    }

    public App setAppMchId(int mchId) {
        // Writes APP_MCH_ID, which setConstants also overwrites. The merchant the pages show is
        // the separate CURRENT_MCH_ID, set by setMchId.
        AppConfig.APP_MCH_ID = mchId;
        return this;
    }

    /**
     * The merchant the pages currently show (JS setMchId, deep links).
     */
    public App setMchId(int mchId) {
        AppConfig.CURRENT_MCH_ID = mchId;
        return this;
    }

    public App setWechatAppId(String wechatAppId) {
        AppConfig.WECHAT_APP_ID = wechatAppId;
        return this;
    }

    public App setDomain(String domain) {
        AppConfig.WWW_DOMAIN = domain;
        return this;
    }

    public App setH5Domain(String h5Domain) {
        AppConfig.WWW_H5_DOMAIN = h5Domain;
        return this;
    }

    public App setS1Domain(String s1Domain) {
        AppConfig.WWW_S1_DOMAIN = s1Domain;
        return this;
    }

    public App setYLogDomain(String yLogDomain) {
        AppConfig.WWW_YLOG_DOMAIN = yLogDomain;
        return this;
    }

    public App setEnName(String enName) {
        AppConfig.EN_NAME = enName;
        return this;
    }

    public App setCdfi(int cdfi) {
        AppConfig.IS_CDFI = cdfi;
        return this;
    }

    public App setScheme(String scheme) {
        AppConfig.SCHEME = scheme;
        return this;
    }

    public App setEnableSA(int enableSA) {
        AppConfig.ENABLE_SA = enableSA;
        return this;
    }

    public App setICPCode(String icpCode) {
        AppConfig.ICPCODE = icpCode;
        return this;
    }

    public App setICPName(String icpName) {
        AppConfig.ICPNAME = icpName;
        return this;
    }

    public App setDeeplinkScheme(String deeplinkScheme) {
        AppConfig.DEEPLINK_SCHEME = deeplinkScheme;
        return this;
    }

    public App setMemberMode(int memberMode) {
        AppConfig.IS_MEMBER_MODE = memberMode;
        return this;
    }

    /**
     * Derives the static-content host from the domain now set (AppConfig fixes it at class load).
     */
    public void build() {
        AppConfig.API_HOST_STATIC_CONTENT = "https://staticontent." + AppConfig.WWW_DOMAIN;
    }

    /**
     * Applies a saved debug configuration; rebuild also runs build().
     */
    public void setConstants(ConfigModel model, boolean rebuild) {
        AppConfig.APP_MCH_ID = model.getMchId();
        AppConfig.IS_CDFI = model.isCdfi();
        AppConfig.IS_PLATFORM = model.isPlatform();
        if (!TextUtils.isEmpty(model.getDomain())) {
            AppConfig.WWW_DOMAIN = model.getDomain();
        }
        // The H5 domain gates all three page domains. When it is set, the S1 and YLog domains are
        // copied even if they are empty. When it is empty, none of the three change.
        if (!TextUtils.isEmpty(model.getH5Domain())) {
            AppConfig.WWW_H5_DOMAIN = model.getH5Domain();
            AppConfig.WWW_S1_DOMAIN = model.getS1Domain();
            AppConfig.WWW_YLOG_DOMAIN = model.getYlogDomain();
        }
        if (!TextUtils.isEmpty(model.getH5BaseUrl())) {
            PagePaths.PagePathsAccessor.INSTANCE.setLocalPagesBase(model.getH5BaseUrl());
        }
        // Without rebuild, API_HOST_STATIC_CONTENT keeps the host derived from the previous
        // domain.
        if (rebuild) {
            build();
        }
    }
}
