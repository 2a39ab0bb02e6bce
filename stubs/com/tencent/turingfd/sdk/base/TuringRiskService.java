// Stand-in for Turing shield's TuringRiskService (not served by any registry): the device token is
// a SHA-256 digest of what the device shows (channel, Android id, installed packages), so the same
// device gives the same token. Without an initialised SDK it answers ERROR_NOT_INITIALISED.
package com.tencent.turingfd.sdk.base;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class TuringRiskService {
    public static final int ERROR_NOT_INITIALISED = -2;

    public static RiskDetectResp reqRiskDetectV2(Context context) {
        TuringSDK conf = TuringSDK.current;
        if (conf == null || context == null) {
            return new RiskDetectResp(ERROR_NOT_INITIALISED, "");
        }
        String androidId = conf.deviceInfoProvider == null ? null : conf.deviceInfoProvider.getAndroidId();
        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        StringBuilder seen = new StringBuilder().append(conf.channel).append('|').append(androidId);
        List<String> pkgs = conf.pkgProvider == null ? null : conf.pkgProvider.getPkgs();
        if (pkgs != null) {
            for (String p : pkgs) {
                seen.append('|').append(p);
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seen.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return new RiskDetectResp(0, hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
