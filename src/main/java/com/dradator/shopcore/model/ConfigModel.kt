/*
 * Mutable configuration: integer flags, a merchant number and domain strings, each defaulting to
 * zero or empty.
 */
package com.dradator.shopcore.model

/**
 * @description: shopcore相关配置model类
 */
class ConfigModel {
    var isCdfi:Int = 0
    // 平台
    var isPlatform:Int = 0
    // 商户号
    var mchId:Int = 0
    // host:port配置
    var domain:String = ""
    var h5Domain:String = ""
    var s1Domain:String = ""
    var ylogDomain:String = ""
    var h5BaseUrl:String = ""
}
