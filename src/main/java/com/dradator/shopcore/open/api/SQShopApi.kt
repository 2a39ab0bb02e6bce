package com.dradator.shopcore.open.api

import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.dradator.shopcore.manager.AccountManager
import com.dradator.shopcore.manager.PagesManager
import com.dradator.shopcore.manager.ShopSdkManager
import com.dradator.shopcore.model.StoreModel
import com.dradator.shopcore.open.ImageLoadEngine
import com.dradator.shopcore.open.SQShopConfig
import com.dradator.shopcore.open.SQShopConfigModel
import com.dradator.shopcore.open.SQSsoModel
import com.dradator.shopcore.ui.CordovaFragment
import com.dradator.shopcore.utils.BuyerPrefs
import com.dradator.shopcore.utils.JsonUtil
import com.dradator.shopcore.utils.ThirdHelper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.apache.cordova.LOG

/**
 * Kept from shrinking because host apps call these static entry points by name.
 */
@Keep
class SQShopApi {



    companion object {
        /**
         * 注入
         *
         * @param homeListener the home listener
         * @return the shop core utils
         */
        @JvmStatic
        fun addHomeListener(homeListener: IPageLoadListener): Companion {
            // Returns the companion so calls can be chained, for example
            // addHomeListener(a).addLoginListener(b).
            shopCoreManager?.setHomeListener(homeListener)
            return this
        }

        /**
         * 注入
         *
         * @param userCenterListener the user center listener
         * @return the shop core utils
         */
        @JvmStatic
        fun addUserCenterListener(userCenterListener: IPageLoadListener): Companion {
            shopCoreManager?.setUserCenterListener(userCenterListener)
            return this
        }

        /**
         * 注入
         *
         * @param bindMemberCardNoListener the bind member card number listener
         * @return the shop core utils
         */
        @JvmStatic
        fun addBindMemberCardNoListener(bindMemberCardNoListener: IPageLoadListener): Companion {
            shopCoreManager?.setBindMemberCardNoListener(bindMemberCardNoListener)
            return this
        }


        @JvmStatic
        fun addLoginListener(loginListener: IPageLoadListener): Companion {
            shopCoreManager?.setLoginListener(loginListener)
            return this
        }


        /**
         * push Tabs page
         *
         * @param context the page context
         * @param type    the tab type
         */
        @JvmStatic
        fun pushPageTabs(context: Context, type: SQShopTabType) {
            // Like every page opener here, this does nothing before registration.
            if (shopCoreManager != null) {
                ShopSdkManager.openTab(context, type)
            }
        }

        /**
         * 设置图片加载引擎
         *
         * @param imageLoadEngine the image load engine
         */
        @JvmStatic
        fun setImageLoadEngine(imageLoadEngine: ImageLoadEngine): Companion {
            shopCoreManager?.setImageLoadEngine(imageLoadEngine)

            return this
        }


        /**
         * 设置店铺信息
         *
         * @param storeId   the store id
         * @param storeName the store name
         */
        @JvmStatic
        fun setHostStore(storeId: String?, storeName: String?) {
            if (shopCoreManager != null) {
                val model = StoreModel()
                model.storeId = storeId
                model.storeName = storeName
                // The store is saved as JSON under "STORE_INFO_KEY". Before registration nothing
                // is saved and the call is dropped.
                BuyerPrefs.put("STORE_INFO_KEY", JsonUtil.toJson(model))
            }
        }


        /**
         * push Tabs page
         *
         * @param context the page context
         */
        @JvmStatic
        fun pushPageTabs(context: Context) {
            if (shopCoreManager != null) {
                ShopSdkManager.openHome(context)
            }
        }


        /**
         * push cart page
         *
         * @param context the cart page context
         */
        @JvmStatic
        fun pushPageShopCart(context: Context) {
            if (shopCoreManager != null) {
                ShopSdkManager.openPage(context, SQShopPageType.SQ_SHOP_PAGE_CART, "")
            }
        }

        /**
         * push product page
         *
         * @param context the product page context
         * @param productId  product id
         */
        @JvmStatic
        fun pushPageProduct(context: Context, productId: String) {
            if (shopCoreManager != null) {
                // The id is appended as is. For example, productId "123" gives the query
                // "productId=123".
                ShopSdkManager.openPage(context, SQShopPageType.SQ_SHOP_PAGE_PRODUCT, "productId=" + productId)
            }
        }



        /**
         * push pay page
         *
         * @param context the pay page context
         * @param orderId  order id
         * @param userId outer user id
         */
        @JvmStatic
        fun pushPagePay(context: Context, orderId: String, userId: String) {
            if (shopCoreManager != null) {
                // Order and user ids go into the query as given. For example, "A1" and "u9" give
                // "outerMainOrderNo=A1&outerUserId=u9".
                ShopSdkManager.openPage(context, SQShopPageType.SQ_SHOP_PAGE_PAY, "outerMainOrderNo=$orderId&outerUserId=$userId")
            }
        }

        /**
         * push pay page
         *
         * @param context the pay page context
         * @param orderId  order id
         * @param userId outer user id
         * @param autoPayType  auto pay type
         */
        @JvmStatic
        fun pushPagePay(context: Context, orderId: String, userId: String, autoPayType: String) {
            if (shopCoreManager != null) {
                // Same query as the two-argument form, with "&autoPayType=" plus the value
                // appended.
                ShopSdkManager.openPage(context, SQShopPageType.SQ_SHOP_PAGE_PAY, "outerMainOrderNo=$orderId&outerUserId=$userId&autoPayType=$autoPayType")
            }

        }

        /**
         * push pay page
         *
         * @param context the pay page context
         * @param orderId  order id
         * @param userId outer user id
         * @param payResultStyle  pay result style
         */
        @JvmStatic
        fun pushPagePay(context: Context, orderId: String, userId: String, payResultStyle: Int) {
            if (shopCoreManager != null) {
                // The int style is written in decimal. For example, 2 gives "&payResultStyle=2".
                ShopSdkManager.openPage(context, SQShopPageType.SQ_SHOP_PAGE_PAY, "outerMainOrderNo=$orderId&outerUserId=$userId&payResultStyle=$payResultStyle")
            }
        }

        /**
         * push pay page
         *
         * @param context the pay page context
         * @param orderId  order id
         * @param userId outer user id
         * @param autoPayType  auto pay type
         * @param payResultStyle  pay result style
         */
        @JvmStatic
        fun pushPagePay(context: Context, orderId: String, userId: String, autoPayType: String, payResultStyle: Int) {
            if (shopCoreManager != null) {
                // Both optional parameters are appended, autoPayType first and then
                // payResultStyle.
                ShopSdkManager.openPage(context, SQShopPageType.SQ_SHOP_PAGE_PAY, "outerMainOrderNo=$orderId&outerUserId=$userId&autoPayType=$autoPayType&payResultStyle=$payResultStyle")
            }
        }

        /**
         * push order list page
         *
         * @param context the order list page context
         */
        @JvmStatic
        fun pushPageMyOrderList(context: Context) {
            if (shopCoreManager != null) {
                ShopSdkManager.openPage(context, SQShopPageType.SQ_SHOP_PAGE_ORDER_LIST, "")
            }
        }

        @JvmStatic
        fun registerShopConfig(context: Context, sqShopModel: SQShopConfig) {
            if (sqShopModel is SQShopConfigModel) {
                // Configs registered through this entry always use SDK type 1.
                registerShop(context, sqShopModel, 1)
            } else {
                // A plain SQShopConfig is copied into a SQShopConfigModel. Only mchId, wxAppId,
                // isMemberMode and deeplinkScheme are carried over.
                val model = SQShopConfigModel(sqShopModel.mchId)
                model.wxAppId = sqShopModel.wxAppId
                model.isMemberMode = sqShopModel.isMemberMode
                model.deeplinkScheme = sqShopModel.deeplinkScheme
                registerShop(context, model, 1)
            }
        }

        @JvmStatic
        fun registerShop(context: Context, sqShopConfig: SQShopConfigModel, isSDK: Int) {
            // Each call builds a new manager and replaces the previous one. Listeners and the
            // image engine are set through this field, so add them after registering; before that
            // the ?. calls skip them silently.
            shopCoreManager = ShopSdkManager.ShopSdkBuilder(context)
                    .setConfigModel(sqShopConfig)
                    .setSdkType(isSDK)
                    .build()
        }

        @JvmStatic
        fun createPageShopWindow(context: Context): Fragment {
            if (shopCoreManager == null) {
                // Without prior registration, a default config built from mchId 0 is registered so
                // the fragment can still be created. A later registerShopConfig replaces it.
                registerShopConfig(context, SQShopConfigModel(0))
            }
            // This differs from createPageShopMicroHome only in clientSource, 4 here and 5 there.
            return CordovaFragment("showskin.html?clientSource=4", "custom")
        }

        @JvmStatic
        fun createPageShopMicroHome(context: Context): Fragment {
            if (shopCoreManager == null) {
                registerShopConfig(context, SQShopConfigModel(0))
            }
            return CordovaFragment("showskin.html?clientSource=5", "custom")
        }

        @JvmStatic
        fun loadFacade(callback: PagesManager.FacadeCallback) {
            if (shopCoreManager != null) {
                ShopSdkManager.loadFacade(callback)
            }
        }

        @JvmStatic
        fun wechatPay(resp: BaseResp) {
            // This forwards any response without the "DRADATOR" check that handleWechatPay does.
            ThirdHelper.wechatPay(resp)
        }

        /**
         * 微信支付 小程序支付回调
         * @param resp
         */
        @JvmStatic
        fun wechatMiniPay(resp: String) {
            ThirdHelper.wechatMiniPay(resp)
        }

        /**
         * 收银台微信支付回调
         */
        @JvmStatic
        fun handleWechatPay(resp: BaseResp): Boolean {
            if (resp is PayResp) {
                val extData: String? = resp.extData
                if (!TextUtils.isEmpty(extData)) {
                    // Only a PayResp whose extData is exactly "DRADATOR" is handled here and
                    // returns true. Empty extData, any other value, or a response that is not a
                    // PayResp returns false so the host can handle it itself.
                    when (extData) {
                        "DRADATOR" -> {
                            //商城
                            ThirdHelper.wechatPay(resp)
                            return true
                        }
                        else -> {
                            return false
                        }
                    }
                }
            }
            return false
        }


        @JvmStatic
        fun wechatLogin(resp: BaseResp) {
            ThirdHelper.wechatLogin(resp)
        }


        @JvmStatic
        fun bindMemberCardNo(cardNo: String) {
            if (shopCoreManager != null) {
                ShopSdkManager.bindMemberCard(cardNo)
            }
        }

        @JvmStatic
        fun isLogin(): Boolean {
            // Call this only after registration. Before it, the conditional yields null and the !!
            // throws NullPointerException instead of returning false.
            return (if (shopCoreManager == null) null else ShopSdkManager.isLogin())!!
        }


        @JvmStatic
        fun addPayResultListener(payResultListener: IPayResultListener): Companion {
            shopCoreManager?.setPayResultListener(payResultListener)
            return this
        }



        /**
         * 注销
         */
        @JvmStatic
        fun logout() {
            if (shopCoreManager != null) {
                // Skipped before registration, so no logout happens then.
                AccountManager.getInstance().logout()
            }
        }

        @JvmStatic
        fun sso(model: SQSsoModel, isForce: Boolean, callback: ILoginListener?) {
            // Before registration this only logs and returns, and the callback is never invoked,
            // so callers must not wait on it.
            if (shopCoreManager == null) {
                LOG.e("SQShopApi", "未初始化店铺 请在Application中进行registerShopConfig")
            }
            if (shopCoreManager == null) {
                return
            }
            ShopSdkManager.ssoLogin(model, isForce, callback)
        }
        /**
         * Null until registerShop runs. Every method in this object checks it and does nothing, or
         * returns early, while it is null.
         */
        var shopCoreManager: ShopSdkManager? = null
    }


    /**
     * SQShopPageType  pages
     */
    enum class SQShopPageType {
        /**
         * Product sqShopPageType.
         */
        SQ_SHOP_PAGE_PRODUCT,
        /**
         * Cart sqShopPageType.
         */
        SQ_SHOP_PAGE_CART,
        /**
         * Order list sqShopPageType.
         */
        SQ_SHOP_PAGE_ORDER_LIST,
        /**
         * Order details sqShopPageType.
         */
        SQ_SHOP_PAGE_ORDER_DETAIL,
        /**
         * Collect sqShopPageType.
         */
        SQ_SHOP_PAGE_COLLECT,
        /**
         * Coupons sqShopPageType.
         */
        SQ_SHOP_PAGE_COUPONS,
        /**
         * Category detail sqShopPageType.
         */
        SQ_SHOP_PAGE_CATEGORY_DETAIL,

        /**
         * Pay sqShopPageType.
         */
        SQ_SHOP_PAGE_PAY
    }

    /**
     * SQShopTabType  tabs
     */
    enum class SQShopTabType {
        /**
         * Tab choices passed to pushPageTabs(context, type). The one-argument overload opens home
         * instead.
         */
        SQ_SHOP_TAB_CART, SQ_SHOP_TAB_HOME, SQ_SHOP_TAB_ORDER_LIST
    }



    /**
     * The interface I page load listener.
     */
    @Keep
    interface IPageLoadListener {
        /**
         * On load.
         *
         * @param context the context
         */
        fun onLoad(context: Context?)
    }

    /**
     * The interface I pay result listener.
     */
    @Keep
    interface IPayResultListener {
        /**
         * On result.
         *
         * @param context the context
         * @param code      the code
         * @param orderId   the order id
         */
        fun onResult(context: Context?, code: Int, orderId: String?)
    }

    /**
     * The interface I login listener.
     */
    @Keep
    interface ILoginListener {
        /**
         * On load.
         *
         * @param code the code
         * @param msg  the msg
         */
        fun onLoad(code: Int, msg: String)
    }

}
