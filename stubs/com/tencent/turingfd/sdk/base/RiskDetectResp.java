// Stand-in for Turing shield's risk-detection answer (not served by any registry).
package com.tencent.turingfd.sdk.base;

public class RiskDetectResp {
    private final int errorCode;
    private final String deviceToken;

    RiskDetectResp(int errorCode, String deviceToken) {
        this.errorCode = errorCode;
        this.deviceToken = deviceToken;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
