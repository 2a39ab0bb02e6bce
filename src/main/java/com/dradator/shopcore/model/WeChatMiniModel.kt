package com.dradator.shopcore.model

/**
 * A WeChat mini program to launch.
 */
class WeChatMiniModel {
    var userName: String = ""
    var path: String = ""
    var miniProgramType: Int = 0
    var extData: String = ""
}
