/*
 * Extends the base shop settings with statistics, domain and ICP filing fields; mchId is passed
 * straight to the parent constructor.
 */
package com.dradator.shopcore.open

class SQShopConfigModel(mchId: Int) : SQShopConfig(mchId) {

    //统计数据用的appEnName
    var appEnName: String = "sqbuyer"

    var cdfi: Int = 0

    //是否启用SA统计数据
    var enableSA: Int = 0

    //用于申请的应用域名
    var h5Domain: String = "m.shop.example"

    //用于申请的第三方域名
    var domain: String = ""

    //用于获取备案信息的icp
    var icpCode: String = ""

    //用于获取备案信息的公司名称
    var icpName: String = ""

    //用于申请唤醒的自定义Scheme
    var urlScheme: String = "sqbuyer"
}
