/*
 * Handles the result of the cloud login request. On success it saves the returned account as the
 * new identity through AccountManager and tells the listener 0 or -1. On error it passes the
 * server message on with -1.
 */
package com.dradator.shopcore.manager

import android.content.Context
import com.alibaba.fastjson.TypeReference
import com.dradator.shopcore.model.AccountModel
import com.dradator.shopcore.open.api.SQShopApi
import com.dradator.shopcore.utils.JsonUtil
import app.http.ResponseCallback

class LoginCallback(
    private val manager: AccountManager,
    private val listener: SQShopApi.ILoginListener?,
    context: Context): ResponseCallback<AccountModel>(context) {

    override fun onNext(account: AccountModel) {
        manager.saveIdentity(JsonUtil.toJson(account))
        // A reply without a non-empty AccessToken still counts as a failure, and is reported as
        // -1.
        listener?.onLoad(if (manager.isLoggedIn) 0 else -1, "")
    }

    override fun getTypeReference(): TypeReference<AccountModel> {
        // The anonymous subclass keeps the AccountModel generic type so that the response can be
        // parsed.
        return object : TypeReference<AccountModel>() {}
    }

    override fun onError(code: Int, message: String) {
        // The base handling runs first, before the listener is told.
        super.onError(code, message)
        listener?.onLoad(-1, message)
    }
}
