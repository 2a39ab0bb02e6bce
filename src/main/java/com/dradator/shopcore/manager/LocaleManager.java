package com.dradator.shopcore.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.LocaleModel;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.utils.BuyerPrefs;

import java.util.Locale;

import api.CloudLoginRequest;
import app.http.ResponseCallback;
import app.ui.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * The shop's language: the one the buyer chose (saved under LANGUAGE_KEY), else the merchant's
 * default from the language list, else zh_CN. Codes look like "zh_CN".
 */
public final class LocaleManager {
    private static final String LANGUAGE_KEY = "LANGUAGE_KEY";
    private static final String DEFAULT_LANGUAGE = "zh_CN";

    private LocaleModel localeModel;

    public static LocaleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Fetches the merchant's languages; its default applies while the buyer has chosen none.
     */
    public void loadLanguageList() {
        ResponseCallback<LocaleModel> callback = new ResponseCallback<LocaleModel>(AppContextHolder.appContext) {
            @Override
            public TypeReference<LocaleModel> getTypeReference() {
                return new TypeReference<LocaleModel>() {
                };
            }

            @Override
            public void onNext(LocaleModel model) {
                localeModel = model;
            }
        };
        CloudLoginRequest.getInstance().get("api/language/getlanguagelist", null, callback);
    }

    public String getLanguage() {
        String saved = BuyerPrefs.getString(LANGUAGE_KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        if (localeModel != null && !TextUtils.isEmpty(localeModel.getDefaultLangCode())) {
            return localeModel.getDefaultLangCode();
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * The language code the pages get (lang parameter).
     */
    public String getLangCode() {
        return getLanguage();
    }

    /**
     * Saves the buyer's choice, applies it to activity and asks the open pages to recreate (event 5).
     */
    public void saveLanguage(Activity activity, String langCode) {
        BuyerPrefs.put(LANGUAGE_KEY, langCode);
        applySavedLocale(activity);
        EventBus.getDefault().post(new MessageEvent(5));
    }

    /**
     * A context whose resources use the saved language; context itself when none was chosen.
     */
    public Context applySavedLocale(Context context) {
        String saved = BuyerPrefs.getString(LANGUAGE_KEY, "");
        if (TextUtils.isEmpty(saved)) {
            return context;
        }
        String[] parts = saved.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    private static final class InstanceHolder {
        static final LocaleManager INSTANCE = new LocaleManager();
    }
}
