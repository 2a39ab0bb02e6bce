// Stand-in for Turing shield's privacy-policy hook (not served by any registry): the SDK works only
// once the user has agreed.
package com.tencent.turingfd.sdk.base;

public interface ITuringPrivacyPolicy {
    boolean userAgreement();
}
