package com.dradator.shopcore.model

/**
 * WeChat pay parameters sent by the page, copied into the SDK's PayReq.
 */
class WeChatPayModel {
    var merchantId: String? = null
    var payToken: String? = null
    var nonceStr: String? = null
    var timeStamp: String? = null
    var packageValue: String? = null
    var sign: String? = null
    var signType: String? = null
}
