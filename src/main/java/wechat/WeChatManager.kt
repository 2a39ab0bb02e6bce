/*
 * Wraps the WeChat SDK for payment, login, sharing and launching mini programs. The init block
 * creates and registers the API and subscribes to EventBus only when an app id is configured, so
 * each entry point checks the app id before touching the lateinit api. Requests return at once.
 * Their results arrive later as MessageEvents, which onMessageEvent handles on the main thread and
 * maps to payListener or loginListener codes. Call unregisterListener to end the subscription.
 */
package wechat

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.ui.AppContextHolder
import com.dradator.shopcore.R
import com.dradator.shopcore.adapter.third.ILoginListener
import com.dradator.shopcore.adapter.third.IPayListener
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.model.WeChatMiniModel
import com.dradator.shopcore.model.WeChatMiniShareModel
import com.dradator.shopcore.model.WeChatPayModel
import com.dradator.shopcore.utils.ImageLoadUtil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class WeChatManager(activity: Activity?) {
    private val appId = AppConfig.WECHAT_APP_ID
    /**
     * Set only in init when appId is non-empty; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: IWXAPI
    var payListener : IPayListener? = null
    var loginListener: ILoginListener? = null

    init {
        if (!appId.isNullOrEmpty()) {
            api = WXAPIFactory.createWXAPI(activity, appId)
            api.registerApp(appId)
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Appends the current time in milliseconds to the type, so "webpage" at 1234 ms gives
     * "webpage1234"; two calls within the same millisecond produce the same id.
     */
    fun createTransaction(type: String): String {
        return type + System.currentTimeMillis()
    }

    /**
     * Only loads the thumbnail here and leaves the send to MiniProgramShareCallback, which needs
     * the initialized api, hence the app id check first.
     */
    fun shareMiniProgram(activity: FragmentActivity, shareModel: WeChatMiniShareModel) {
        if (appId.isNullOrEmpty()) {
            if (AppContextHolder.appContext != null) {
                Toast.makeText(AppContextHolder.appContext, R.string.shop_core_unsupported_function, Toast.LENGTH_SHORT).show()
            }
            return
        }

        // thumbnail size limit: 128 KB
        ImageLoadUtil.loadBitmap(
            shareModel.thumbUrl,
            activity,
            131072,
            MiniProgramShareCallback(shareModel, this)
        )
    }

    fun shareWebpage(activity: FragmentActivity, shareModel: WeChatMiniShareModel) {
        if (appId.isNullOrEmpty()) {
            if (AppContextHolder.appContext != null) {
                Toast.makeText(AppContextHolder.appContext, R.string.shop_core_unsupported_function, Toast.LENGTH_SHORT).show()
            }
            return
        }

        // thumbnail size limit: 64 KB
        ImageLoadUtil.loadBitmap(
            shareModel.thumbUrl,
            activity,
            65536,
            WebpageShareCallback(shareModel, this)
        )
    }

    /**
     * Unlike pay, login and the share methods, this returns silently, with no toast, when no app
     * id is set.
     */
    fun launchMiniProgram(model: WeChatMiniModel) {
        if (appId.isNullOrEmpty()) {
            return
        }
        val req = WXLaunchMiniProgram.Req()
        req.userName = model.userName
        req.path = model.path
        req.extData = model.extData
        req.miniprogramType = model.miniProgramType

        api.sendReq(req)
    }

    fun pay(obj: Any?) {
        if (appId.isNullOrEmpty()) {
            if (AppContextHolder.appContext != null) {
                Toast.makeText(AppContextHolder.appContext, R.string.shop_core_unsupported_function, Toast.LENGTH_SHORT).show()
            }
            return
        }

        // The caller must pass a WeChatPayModel, or the cast throws ClassCastException; merchantId
        // goes to partnerId and payToken to prepayId.
        val payModel = obj as WeChatPayModel
        val req = PayReq()
        req.appId = appId
        req.partnerId = payModel.merchantId
        req.prepayId = payModel.payToken
        req.nonceStr = payModel.nonceStr
        req.timeStamp = payModel.timeStamp
        req.packageValue = payModel.packageValue
        req.sign = payModel.sign
        req.signType = payModel.signType
        req.extData = "DRADATOR"
        api.sendReq(req)
    }

    /**
     * Returns false without touching the uninitialized api when no app id is set.
     */
    val isWeChatInstalled: Boolean get() {
        if (appId.isNullOrEmpty()) return false
        return api.isWXAppInstalled
    }

    /**
     * The auth code is not returned here; it arrives later as a code 4 event handled in
     * onMessageEvent.
     */
    fun login() {
        if (appId.isNullOrEmpty()) {
            if (AppContextHolder.appContext != null) {
                Toast.makeText(AppContextHolder.appContext, R.string.shop_core_unsupported_function, Toast.LENGTH_SHORT).show()
            }
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo"
        api.sendReq(req)
    }

    fun unregisterListener() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread for every posted MessageEvent and dispatches by code; other codes
     * and null data are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent?) {
        if (messageEvent != null && messageEvent.code == 3 && messageEvent.data != null) {
            // Code 3 data must be a BaseResp. Success reports 0, a user cancel reports -2 with a
            // cancel message, and any other error reports its own SDK code with errStr or a
            // fallback failure text.
            val baseResp = messageEvent.data as BaseResp
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    payListener?.callback(0, "")
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    payListener?.callback(-2, "取消支付")
                }
                else -> {
                    payListener?.callback(baseResp.errCode, baseResp.errStr ?: "支付失败")
                }
            }
        } else if (messageEvent != null && messageEvent.code == 4 && messageEvent.data != null) {
            // Code 4 data must be a SendAuth.Resp; on success the auth code is passed to
            // loginListener as the message.
            val authResp = messageEvent.data as SendAuth.Resp
            when (authResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    loginListener?.callback(0, authResp.code)
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    loginListener?.callback(-2, "取消授权")
                }
                else -> {
                    loginListener?.callback(authResp.errCode, authResp.errStr?: "授权失败")
                }
            }
        } else if (messageEvent != null && messageEvent.code == 10) {
            // Code 10 payloads are read through toString(); anything that does not start with "{"
            // is reported as failure -1 without parsing.
            if (messageEvent.data == null) return
            if (!messageEvent.data.toString().startsWith("{")) {
                payListener?.callback(-1, "")
                return
            }
            val response = messageEvent.data.toString()
            val json = JSONObject(response)
            // optInt yields 0 when errCode is missing, and 0 equals ERR_OK, so a payload of {}
            // reports success.
            val errCode = json.optInt("errCode")
            if (errCode != BaseResp.ErrCode.ERR_OK) {
                payListener?.callback(-1, "")
            } else {
                payListener?.callback(0, "")
            }
        }
    }
}
