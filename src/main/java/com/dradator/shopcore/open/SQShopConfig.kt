/*
 * Open base for shop settings: a required merchant id plus member mode, WeChat app id and deeplink
 * scheme.
 */
package com.dradator.shopcore.open

open class SQShopConfig(
     //商户id
    var mchId: Int,
) {
    //是否开启会员模式
    var isMemberMode = false

    //用于申请的微信签名APPID
    var wxAppId: String = "YOUR_WX_APP_ID"

    //deeplink的Scheme
    var deeplinkScheme : String = ""

}
