// Stand-in for UnionPay's UPQuerySEPayInfoCallback (not served by any registry): answer to a query
// for the phone maker's secure-element (SE) wallet.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String SEName, String SEType, int cardCount, Bundle extraData);

    void onError(String SEName, String SEType, String state, String errorDescription);
}
