/*
 * Constructing ShopSdkManager, usually through ShopSdkBuilder, runs the whole SDK setup in its
 * init block. It copies the config into the App singleton, builds the cloud request service if
 * none exists, and registers activity lifecycle and foreground/background callbacks. It then
 * starts remote skin config, SDK and language-list loading. The instance setters write listeners
 * and the image engine into companion fields, so the last value set is shared by every instance
 * and read back through static getters. The companion also offers static entry points: SSO login,
 * opening pages or tabs by intent, login status, facade loading and card binding.
 */
package com.dradator.shopcore.manager

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import api.ApiParamsBuilder
import api.CloudLoginRequest
import app.ui.AppContextHolder
import com.dradator.shopcore.App
import com.dradator.shopcore.open.ImageLoadEngine
import com.dradator.shopcore.open.SQShopConfigModel
import com.dradator.shopcore.open.SQSsoModel
import com.dradator.shopcore.open.api.SQShopApi
import com.dradator.shopcore.ui.ISQShop
import com.dradator.shopcore.utils.ActivityLifecycleHelper
import com.dradator.shopcore.utils.CommonUtil
import com.dradator.shopcore.utils.PagePaths
import java.util.LinkedHashMap
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.fastjson.FastJsonConverterFactory

class ShopSdkManager(private val context: Context, val configModel: SQShopConfigModel?, val sdkType: Int) {
    /**
     * Time of the latest switch to background, or 0 before the first one; 0 disables the restart
     * check.
     */
    private var lastBackgroundTime: Long = 0

    init {
        AppContextHolder.setAppContext(context.applicationContext)
        com.dradator.shopcore.model.AppConfig.IS_SDK = sdkType
        // A null config skips all App setup, leaving whatever App already holds.
        if (configModel != null) {
            // A domain of "a.b.c" yields "b.c". A domain with no dot is left unchanged, because
            // both replace calls find no delimiter.
            // Without an explicit domain, derive it from the H5 domain by dropping its first label
            val domain = if (TextUtils.isEmpty(configModel.domain)) configModel.h5Domain.replaceBefore(".", "").replaceFirst(".", "") else configModel.domain
            // sdkType 1 gets the English name "appsdk_" + mchId, e.g. mchId 42 gives "appsdk_42".
            // S1 and ylog domains are protocol-relative, e.g. domain "b.c" gives "//s1.b.c".
            App.getInstance()
                    .setAppMchId(configModel.mchId)
                    .setWechatAppId(configModel.wxAppId)
                    .setDomain(domain)
                    .setH5Domain(configModel.h5Domain)
                    .setS1Domain("//s1.$domain")
                    .setYLogDomain("//ylog.$domain")
                    .setEnName(if (sdkType == 1) "appsdk_" + configModel.mchId else configModel.appEnName)
                    .setCdfi(configModel.cdfi)
                    .setScheme(configModel.urlScheme)
                    .setEnableSA(configModel.enableSA)
                    .setICPCode(configModel.icpCode)
                    .setICPName(configModel.icpName)
                    .setDeeplinkScheme(configModel.deeplinkScheme)
                    .setMemberMode(if (configModel.isMemberMode) 1 else 0)
                    .build()
        }
        // The service is built only when apiService is null, so a later manager keeps the first
        // one's service.
        if (CloudLoginRequest.getInstance().apiService == null) {
            CloudLoginRequest.getInstance().initCache(context)
                    .addInterceptor(ApiParamsBuilder())
                    .enableLogging()
                    .setBaseUrl(PagePaths.apiBaseUrl)
                    .setStaticDomain(com.dradator.shopcore.model.AppConfig.API_HOST_STATIC_CONTENT)
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .buildService() //创建service
        }
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(ActivityLifecycleHelper.getInstance())
        registerFrontBackListener()
        SkinManager.getInstance().fetchRemoteConfig()
        SdkInitializer.init()
        LocaleManager.getInstance().loadLanguageList()
    }

    fun registerFrontBackListener() {
        // which 0 is treated as going to background; any other value takes the foreground branch.
        ActivityLifecycleHelper.getInstance().addAppFrontBackSwitchListener { which: Int ->
            if (which == 0) {
                // After recording the time, control falls through and sends "pause" to the page.
                lastBackgroundTime = System.currentTimeMillis()
            } else if (sdkType != 1) {
                // Restart the app when it comes back after more than an hour in the background
                if (lastBackgroundTime > 0 && System.currentTimeMillis() - lastBackgroundTime > 60 * 60 * 1000) {
                    CommonUtil.restartApp(context)
                    return@addAppFrontBackSwitchListener
                }
            }

            // Only which 1 maps to "resume"; every other value, including 0, maps to "pause".
            val sendType = if (which == 1) "resume" else "pause"
            val latestActivity = ActivityLifecycleHelper.getLatestActivity()
            // The event is dropped when the top activity is not an ISQShop or has no current
            // fragment.
            if (latestActivity is ISQShop) {
                val fragment = latestActivity.currentSQShopFragment
                if (fragment != null) {
                    fragment.sendAppJavascriptEvent(sendType)
                }
            }
        }
    }

    /**
     * Writes a companion field, so it replaces the engine for all instances, not only this one.
     */
    fun setImageLoadEngine(imageLoadEngine: ImageLoadEngine) {
        Companion.imageLoadEngine = imageLoadEngine
    }

    fun setBindMemberCardNoListener(bindMemberCardNoListener: SQShopApi.IPageLoadListener) {
        Companion.bindMemberCardNoListener = bindMemberCardNoListener
    }

    fun setPayResultListener(payResultListener: SQShopApi.IPayResultListener) {
        Companion.payResultListener = payResultListener
    }

    fun setHomeListener(homeListener: SQShopApi.IPageLoadListener) {
        Companion.homeListener = homeListener
    }

    fun setLoginListener(loginListener: SQShopApi.IPageLoadListener) {
        Companion.loginListener = loginListener
    }

    fun setUserCenterListener(userCenterListener: SQShopApi.IPageLoadListener) {
        Companion.userCenterListener = userCenterListener
    }

    /**
     * Each build call creates a new manager and reruns the whole init sequence. Defaults are
     * sdkType 1 and a null config.
     */
    class ShopSdkBuilder(context: Context) {
        private val context: Context
        private var sdkType = 1
        private var configModel: SQShopConfigModel? = null
        fun setSdkType(sdkType: Int): ShopSdkBuilder {
            this.sdkType = sdkType
            return this
        }

        fun setConfigModel(sqShopModel: SQShopConfigModel): ShopSdkBuilder {
            this.configModel = sqShopModel
            return this
        }

        fun build(): ShopSdkManager {
            return ShopSdkManager(context, configModel, sdkType)
        }

        init {
            // Stores the application context instead of the context that was passed in.
            this.context = context.applicationContext
        }
    }

    /**
     * Returns null until setImageLoadEngine has been called on some instance.
     */
    object ImageLoadEngineHolder {
        @JvmStatic
        val imageLoadEngine: ImageLoadEngine?
            get() = Companion.imageLoadEngine
    }

    /**
     * Every field starts null and stays null until the matching instance setter runs.
     */
    companion object {
        @JvmField
        var bindMemberCardNoListener: SQShopApi.IPageLoadListener? = null

        @JvmField
        var homeListener: SQShopApi.IPageLoadListener? = null

        @JvmField
        var loginListener: SQShopApi.IPageLoadListener? = null

        @JvmField
        var userCenterListener: SQShopApi.IPageLoadListener? = null

        @JvmField
        var payResultListener: SQShopApi.IPayResultListener? = null

        @JvmField
        var imageLoadEngine: ImageLoadEngine? = null

        /**
         * Result codes seen here are -1 for a missing userUUID and 0 for an existing session.
         * Other results come from AccountManager.login.
         */
        @JvmStatic
        fun ssoLogin(model: SQSsoModel, force: Boolean, listener: SQShopApi.ILoginListener?) {
            val userUUID = model.userUUID
            // A null or empty userUUID ends the call with code -1; the listener may be null, in
            // which case nothing is reported.
            if (TextUtils.isEmpty(userUUID)) {
                listener?.onLoad(-1, "sso login faild! params need useruuid")
                return
            }
            // force skips this check, so a new login request is sent even when a session exists.
            if (!force) {
                val isLoggedIn = AccountManager.getInstance().isLoggedIn
                if (isLoggedIn) {
                    listener?.onLoad(0, "")
                    return
                }
            }
            // openId always comes first. Optional entries are added only when non-null, and mobile
            // or sign pairs only when both halves are present. For example, a sign without
            // signTimestamp adds neither.
            val map = LinkedHashMap<String, String?>()
            map.put("openId", userUUID)
            if (model.nickname != null) map.put("nickname", model.nickname)
            if (model.avatar != null) map.put("avatar", model.avatar)
            if (model.mobileAreaCode != null && model.cryptedMobile != null) {
                map.put("mobileAreaCode", model.mobileAreaCode)
                map.put("mobile", model.cryptedMobile)
            }
            if (model.signTimestamp != null && model.sign != null) {
                map.put("timestamp", model.signTimestamp)
                map.put("sign", model.sign)
            }
            AccountManager.getInstance().login(map, listener)
        }

        @JvmStatic
        fun getBindMemberCardNoListener(): SQShopApi.IPageLoadListener? {
            return bindMemberCardNoListener
        }

        @JvmStatic
        fun getHomeListener(): SQShopApi.IPageLoadListener? {
            return homeListener
        }

        @JvmStatic
        fun getLoginListener(): SQShopApi.IPageLoadListener? {
            return loginListener
        }

        @JvmStatic
        fun getPayResultListener(): SQShopApi.IPayResultListener? {
            return payResultListener
        }

        @JvmStatic
        fun getUserCenterListener(): SQShopApi.IPageLoadListener? {
            return userCenterListener
        }

        @JvmStatic
        fun openHome(context: Context) {
            val tabType = SQShopApi.SQShopTabType.SQ_SHOP_TAB_HOME
            openTab(context, tabType)
        }

        @JvmStatic
        fun openPage(context: Context, page: SQShopApi.SQShopPageType, query: String) {
            // The when covers every page type, so each one maps to a fixed page file.
            var url = when (page) {
                SQShopApi.SQShopPageType.SQ_SHOP_PAGE_PRODUCT -> "item.html"
                SQShopApi.SQShopPageType.SQ_SHOP_PAGE_CART -> "shoppingcart.html"
                SQShopApi.SQShopPageType.SQ_SHOP_PAGE_ORDER_LIST -> "myorderlist.html"
                SQShopApi.SQShopPageType.SQ_SHOP_PAGE_ORDER_DETAIL -> "myOrderDetail.html"
                SQShopApi.SQShopPageType.SQ_SHOP_PAGE_COLLECT -> "mycollection.html"
                SQShopApi.SQShopPageType.SQ_SHOP_PAGE_COUPONS -> "coupons.html"
                SQShopApi.SQShopPageType.SQ_SHOP_PAGE_CATEGORY_DETAIL -> "search.html"
                SQShopApi.SQShopPageType.SQ_SHOP_PAGE_PAY -> "payordersdk.html"
            }
            // For example, PRODUCT with "id=5" gives "item.html?id=5"; an empty query adds no "?".
            if (!TextUtils.isEmpty(query)) url += "?$query"
            val intent = Intent(context, com.dradator.shopcore.ui.SinglePageActivity::class.java)
            intent.putExtra("url", url)
            // NEW_TASK is added on API 23 and below or 28 and above, but not on 24 to 27.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun openTab(context: Context, page: SQShopApi.SQShopTabType) {
            val intent = Intent(context, com.dradator.shopcore.ui.TabActivity::class.java)
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Any tab other than CART or ORDER_LIST, including HOME, opens with "Home". The value
            // goes out under the extra key "TAG_KEY".
            var tabKey = "Home"
            when (page) {
                SQShopApi.SQShopTabType.SQ_SHOP_TAB_CART -> tabKey = "Cart"
                SQShopApi.SQShopTabType.SQ_SHOP_TAB_ORDER_LIST -> tabKey = "order_list"
                else -> {}
            }
            intent.putExtra("TAG_KEY", tabKey)
            context.startActivity(intent)
        }

        @JvmStatic
        fun isLogin(): Boolean {
            // Uses the same login check that ssoLogin uses when force is false.
            return AccountManager.getInstance().isLoggedIn
        }

        @JvmStatic
        fun loadFacade(callback: PagesManager.FacadeCallback) {
            PagesManager.getInstance().loadFacade(callback)
        }

        @JvmStatic
        fun bindMemberCard(cardNo: String) {
            // Passes the card number straight to AccountManager with no checks on its value.
            AccountManager.getInstance().updateCardNo(cardNo)
        }
    }
}
