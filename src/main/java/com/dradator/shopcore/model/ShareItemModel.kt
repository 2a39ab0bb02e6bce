package com.dradator.shopcore.model

/**
 * @description: 分享到微信的参数Model
 */
data class ShareItemModel(
    // 分享的内容类型
    var type: Int
) {
    // 分享链接
    var link: String = ""

    // 链接所对应的图片url
    var picUrl: String = ""

    // 文本
    var text: String = ""

    // 标题
    var title: String = ""

    // 小程序的原始id
    var userName: String = ""

    // 小程序的路径
    var path: String = ""

    // 小程序的显示类型
    var miniProgramType: Int = 0

    // 网页url
    var webpageUrl: String = ""

    // 缩略图url
    var thumbUrl: String = ""
}
