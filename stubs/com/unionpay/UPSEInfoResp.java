// Stand-in for UnionPay's UPSEInfoResp (not served by any registry): return codes of getSEPayInfo.
package com.unionpay;

public class UPSEInfoResp {
    public static final int SUCCESS = 0;
    public static final int PARAM_ERROR = -3;
}
