/*
 * Single sign-on user data: userUUID, signTimestamp and sign are marked required, while the
 * profile fields are optional and nullable.
 */
package com.dradator.shopcore.open

/**
 * Every field starts as an empty string, so the required ones must be assigned before this object
 * is used.
 */
class SQSsoModel {
    /**== 需必填的字段 =====================================================================*/
    //用户唯一标识
    var userUUID: String = ""

    //签名用时间戳
    var signTimestamp: String = ""

    //签名
    var sign: String = ""

    /**== 选填的字段 =====================================================================*/
    //用户昵称
    var nickname: String? = ""

    //用户的头像
    var avatar: String? = ""

    //加密的手机号
    var cryptedMobile: String? = ""

    //手机号所带区号
    var mobileAreaCode: String? = ""
}
