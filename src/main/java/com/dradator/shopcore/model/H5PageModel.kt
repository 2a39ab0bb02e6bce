package com.dradator.shopcore.model

/**
 * @description: H5页面基本信息类
 */
class H5PageModel {
    // 商户编号
    var mchid = 0
    // MiniApp 小程序版
    var isMiniApp = 1
    // buyerApp 买家版
    var isBuyerApp = 1
    // 是否是debug
    var isDebug = Debug.isDebug()
    // 多语言
    var lang = "zh_CN"
    // 设备ID
    var deviceId = ""
    // cookieId
    var cookieId = ""
}
