/*
 * Account data read through Gson, extending BaseResponse; the token accepts either "AccessToken"
 * or "accessToken" as its key, and missing fields keep their zero or empty defaults.
 */
package com.dradator.shopcore.model

import com.google.gson.annotations.SerializedName

/**
 * @description: 账户信息模型类
 */
class AccountModel : BaseResponse() {
    /**
     * App 用户ID
     */
    var userId: Int = 0

    /**
     * H5登录SESSION
     */
    var loginSession: String = ""

    /**
     * 用户的token
     */
    @SerializedName(value = "AccessToken", alternate = arrayOf("accessToken"))
    var AccessToken: String = ""

    /**
     * 用户所属的cookieId
     */
    var cookieId: String = ""

    /**
     * 当前设备ID
     */
    var deviceId: String = ""

    var openId: String = ""
    var unionId: String = ""
}
