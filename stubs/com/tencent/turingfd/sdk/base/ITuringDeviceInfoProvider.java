// Stand-in for Turing shield's device-info provider (not served by any registry): the host may hand
// over device ids; null means none.
package com.tencent.turingfd.sdk.base;

public interface ITuringDeviceInfoProvider {
    String getImsi();

    String getImei();

    String getAndroidId();
}
