/*
 * Holds the signed-in account, read from BuyerPrefs: an identity JSON stored under "sqidentity"
 * and a card number. saveIdentity stores a new identity, reloads it, and posts event 12 when it
 * changed. login sends the request and lets LoginCallback save the result, and logout clears both
 * values. The shared instance loads its state when it is built, so its fields are set before any
 * caller reads them.
 */
package com.dradator.shopcore.manager

import android.text.TextUtils
import api.CloudLoginRequest
import app.ui.AppContextHolder
import app.chat.ChatInitializer
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.model.StoreModel
import com.dradator.shopcore.open.api.SQShopApi
import com.dradator.shopcore.utils.BuyerPrefs
import com.dradator.shopcore.utils.JsonUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AccountManager {

    lateinit var accountJsonObject: JSONObject
    lateinit var memno: String

    private object InstanceHolder {
        val INSTANCE = AccountManager()
    }

    init {
        init()
    }

    fun init() {
        loadAccount(true)
    }

    /**
     * When initial is false in platform mode, the previous identity is captured before it is
     * replaced, so a changed identity starts the chat setup again. When initial is true, chat is
     * set up only if the stored identity is already logged in.
     */
    fun loadAccount(initial: Boolean) {
        var identityOld = "{}"
        if (AppConfig.IS_PLATFORM == 1 && !initial) {
            identityOld = accountJsonObject.toString()
        }
        val identity = BuyerPrefs.getString("sqidentity", "{}")
        // 身份信息不相等则重新初始化
        if (AppConfig.IS_PLATFORM == 1 && !initial && identity != identityOld) {
            ChatInitializer.getInstance().init(AppContextHolder.getAppContext())
        }

        memno = BuyerPrefs.getString("SDK_CARD_NO_KEY", "")
        accountJsonObject = JSONObject(identity)

        // 平台模式下用户已登录则初始化
        if (AppConfig.IS_PLATFORM == 1 && initial && isLoggedIn) {
            ChatInitializer.getInstance().init(AppContextHolder.getAppContext())
        }
    }

    /**
     * This is true only when the identity has a non-empty AccessToken. For example,
     * {"AccessToken":""} or {} both give false.
     */
    val isLoggedIn: Boolean
        get() {
            accountJsonObject?.run {
                return (if(has("AccessToken")) optString("AccessToken") else "").isNotEmpty()
            }
            return false
        }

    fun updateCardNo(cardNo: String) {
        // The comparison runs before memno is overwritten. Setting the same number again posts
        // nothing.
        val isChanged = !TextUtils.equals(memno, cardNo)
        memno = cardNo
        BuyerPrefs.putValue("SDK_CARD_NO_KEY", memno)
        if (isChanged) {
            EventBus.getDefault().post(MessageEvent(12))
        }
    }

    fun saveIdentity(data: String?) {
        // A null or empty input is stored as "{}", which clears the account.
        val identity = data.takeIf { !it.isNullOrEmpty() }?: "{}"
        // The comparison must run before loadAccount replaces accountJsonObject. Both sides are
        // re-serialised JSONObjects, so they are compared in the same form. A change is only
        // reported in SDK mode.
        val isChanged = AppConfig.IS_SDK == 1
                && accountJsonObject.toString() != JSONObject(identity).toString()

        BuyerPrefs.putValue("sqidentity", identity)
        loadAccount(false)
        if (isChanged) {
            // The event is posted after the reload, so subscribers read the new account.
            EventBus.getDefault().post(MessageEvent(12))
        }
    }

    fun login(params: LinkedHashMap<String, String?>, listener: SQShopApi.ILoginListener?) {
        val callback = LoginCallback(this, listener, AppContextHolder.getAppContext())
        CloudLoginRequest.getInstance().postCloudLogin(params, callback)
    }

    fun logout() {
        // Each of these two calls may post event 12 on its own before event 11 is posted.
        saveIdentity("{}")
        updateCardNo("")
        EventBus.getDefault().post(MessageEvent(11))
    }

    companion object {
        @JvmStatic
        fun getInstance(): AccountManager {
            return InstanceHolder.INSTANCE
        }

        @JvmStatic
        fun getStoreInfo(): StoreModel {
            // The stored JSON is parsed again on every call. A missing entry parses from "{}".
            val jsonContent = BuyerPrefs.getString("STORE_INFO_KEY", "{}")
            return JsonUtil.fromJson(jsonContent, StoreModel::class.java)
        }
    }
}
