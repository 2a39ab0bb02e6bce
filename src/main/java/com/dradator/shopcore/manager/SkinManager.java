/*
 * Holds the shop's colour skin. The constructor loads the saved JSON config, falls back to a fixed
 * default, applies it and posts MessageEvent(1). fetchRemoteConfig passes the server's shop style
 * to setConfig, which saves, applies and posts only when the config changes. applyColors derives
 * themeColor from the sub2 colour and builds CSS-style colour variables with alpha variants taken
 * from STYLE_SIZES.
 */
package com.dradator.shopcore.manager;

import android.graphics.Color;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import api.CloudLoginRequest;
import app.http.ResponseCallback;
import app.ui.AppContextHolder;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.model.SkinConfig;
import com.dradator.shopcore.model.SkinModel;
import com.dradator.shopcore.utils.BuyerPrefs;
import com.dradator.shopcore.utils.CommonUtil;
import com.dradator.shopcore.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public final class SkinManager {
    /**
     * Never null after construction, because null or empty configs fall back to DEFAULT_CONFIG and
     * setConfig ignores them.
     */
    public SkinConfig config;
    /**
     * -1 marks that no colour has been parsed; getThemeColor then returns MAIN_COLOR.
     */
    public int themeColor = -1;

    /**
     * These ARGB values match DEFAULT_CONFIG's rgba strings: F2,33,40 is 242,51,64 and FE,7E,10 is
     * 254,126,16.
     */
    public static final int MAIN_COLOR = Color.parseColor("#FFF23340");
    public static final int SUB1_COLOR = Color.parseColor("#FFFE7E10");
    public static final int SUB2_COLOR= Color.parseColor("#FFF23340");

    public static final SkinConfig DEFAULT_CONFIG = new SkinConfig(
            "rgba(242, 51, 64, 1)",
            "rgba(254, 126, 16, 1)",
            "rgba(242, 51, 64, 1)"
    );
    
    /**
     * Alpha percentages for each colour's variants, keyed by the colour's short name.
     */
    public static final Map<String, int[]> STYLE_SIZES = new HashMap<String, int[]>() {
        {
            put("main", new int[]{6, 30, 60});
            put("sub1", new int[]{10});
            put("sub2", new int[]{5, 6, 8, 10, 12, 17, 40, 50, 60, 70});
        }
    };

    public static SkinManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public SkinManager() {
        // "{}" is the default when nothing is saved; JsonUtil's result is then null or empty, so
        // the default config is used.
        String json = BuyerPrefs.getString("SKIN_KEY", "{}");
        SkinConfig savedConfig = JsonUtil.fromJson(json, SkinConfig.class);

        if (savedConfig == null || savedConfig.isEmpty()) {
            savedConfig = DEFAULT_CONFIG;
        }
        config = savedConfig;

        applyColors(savedConfig);

        EventBus.getDefault().post(new MessageEvent(1));
    }

    public final void setConfig(SkinConfig newConfig) {
        // Null, empty or equal configs change nothing: no write and no event.
        if (newConfig == null || newConfig.isEmpty() || newConfig.equals(config)) {
            return;
        }

        config = newConfig;
        BuyerPrefs.putValue("SKIN_KEY", JsonUtil.toJson(newConfig));

        applyColors(newConfig);

        EventBus.getDefault().post(new MessageEvent(1));
    }

    public final void fetchRemoteConfig() {
        ResponseCallback<SkinModel> callback = new ResponseCallback<SkinModel>(AppContextHolder.appContext) {
            @Override
            public final void onNext(SkinModel model) {
                // Only the shop style config is applied; an error only logs, so the current config
                // stays.
                if (model.getShopStyle() != null) {
                    setConfig(model.getShopStyle().getConfig());
                }
                if (model.getProdSearchListConfig() != null) {
                    model.getProdSearchListConfig();
                }
            }

            @Override
            public final TypeReference<SkinModel> getTypeReference() {
                return new TypeReference<SkinModel>() {
                };
            }

            @Override
            public final void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                Log.d("TAG", "handleError: " + message);
            }
        };
        CloudLoginRequest.getInstance().get("api/prod/shopStyleConfig", null, callback);
    }

    public final void applyColors(SkinConfig skinConfig) {
        CommonUtil.parseColor(MAIN_COLOR, skinConfig.getMainColor());

        CommonUtil.parseColor(SUB1_COLOR, skinConfig.getSub1Color());

        // Only the sub2 result is kept, with SUB2_COLOR passed as the first argument.
        themeColor = CommonUtil.parseColor(SUB2_COLOR, skinConfig.getSub2Color());

        HashMap<String, String> outputMap = new HashMap<>();

        // Variable names follow the CSS custom property form, for example "--main-color-30".
        putColorVariants("--main-color", skinConfig.getMainColor(), STYLE_SIZES.get("main"), outputMap);
        putColorVariants("--sub1-color", skinConfig.getSub1Color(), STYLE_SIZES.get("sub1"), outputMap);
        putColorVariants("--sub2-color", skinConfig.getSub2Color(), STYLE_SIZES.get("sub2"), outputMap);

        for (Map.Entry<String, String> entry : outputMap.entrySet()) {
            if (!entry.getKey().isEmpty() && !entry.getValue().isEmpty()) {
                String key = entry.getKey();
                String value = entry.getValue();
            }
        }
    }

    // Adds the colour under baseKey and, for each percentage, a variant with that alpha
    public static void putColorVariants(String baseKey, String rgbaColor, int[] percentages, HashMap<String, String> output) {
        if (rgbaColor == null || rgbaColor.isEmpty()) {
            return;
        }
        // Values that are not in rgba form, such as hex, get no entry at all.
        if (!rgbaColor.contains("rgba")) {
            return;
        }

        output.put(baseKey, rgbaColor);

        if (percentages != null && percentages.length != 0) {
            for (int i = 0; i < percentages.length; i++) {
                int percent = percentages[i];
                double alphaRatio = percent / 100.0;
                // Example: "rgba(242, 51, 64, 1)" at 30 gives "0.3", so the value is "rgba(242,
                // 51, 64, 0.3)"; a colour not ending in ", 1)" keeps its original alpha.
                String newRgba = rgbaColor.replace(", 1)", ", " + alphaRatio + ")");
                output.put(baseKey + "-" + percent, newRgba);
            }
        }
    }


    /**
     * TabManager picks the luxury icons when this is above 0.
     */
    public final int getLuxuryLevel() {
        SkinConfig cfg = this.config;
        if (cfg != null) {
            return cfg.getLuxuryStyle();
        } else {
            return 0;
        }
    }

    public final int getThemeColor() {
        return themeColor == -1 ? MAIN_COLOR : themeColor;
    }

    /**
     * Built the first time getInstance runs, which also posts the constructor's event.
     */
    public static final class InstanceHolder {
        public static final SkinManager INSTANCE = new SkinManager();
    }
}
