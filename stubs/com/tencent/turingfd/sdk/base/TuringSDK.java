// Stand-in for Turing shield's TuringSDK (not served by any registry): createConf(...)...build()
// gives a configuration whose init() makes it the current one and answers 0, or
// ERROR_NO_AGREEMENT when the user has not agreed to the privacy policy.
package com.tencent.turingfd.sdk.base;

import android.content.Context;

public class TuringSDK {
    public static final int ERROR_NO_AGREEMENT = -1;

    static TuringSDK current;

    final Context context;
    final int channel;
    final ITuringDeviceInfoProvider deviceInfoProvider;
    final ITuringPkgProvider pkgProvider;
    private final ITuringPrivacyPolicy privacyPolicy;

    private TuringSDK(Builder b) {
        context = b.context;
        channel = b.channel;
        deviceInfoProvider = b.deviceInfoProvider;
        pkgProvider = b.pkgProvider;
        privacyPolicy = b.privacyPolicy;
    }

    public static Builder createConf(Context context, ITuringPrivacyPolicy privacyPolicy) {
        return new Builder(context, privacyPolicy);
    }

    public int init() {
        if (!privacyPolicy.userAgreement()) {
            return ERROR_NO_AGREEMENT;
        }
        current = this;
        return 0;
    }

    public static class Builder {
        private final Context context;
        private final ITuringPrivacyPolicy privacyPolicy;
        private int channel;
        private ITuringDeviceInfoProvider deviceInfoProvider;
        private ITuringPkgProvider pkgProvider;

        Builder(Context context, ITuringPrivacyPolicy privacyPolicy) {
            this.context = context;
            this.privacyPolicy = privacyPolicy;
        }

        public Builder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder turingDeviceInfoProvider(ITuringDeviceInfoProvider provider) {
            this.deviceInfoProvider = provider;
            return this;
        }

        public Builder turingPkgProvider(ITuringPkgProvider provider) {
            this.pkgProvider = provider;
            return this;
        }

        public Builder enableClickRisk() {
            return this;
        }

        public TuringSDK build() {
            return new TuringSDK(this);
        }
    }
}
