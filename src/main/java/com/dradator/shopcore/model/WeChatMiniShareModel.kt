package com.dradator.shopcore.model

/**
 * What a WeChat share sends: a mini program (userName, path, type) or a web page, with title and thumb.
 */
class WeChatMiniShareModel {
    var userName: String = ""
    var path: String = ""
    var miniProgramType: Int = 0
    var title: String = ""
    var thumbUrl: String = ""
    var webpageUrl: String = ""
}
