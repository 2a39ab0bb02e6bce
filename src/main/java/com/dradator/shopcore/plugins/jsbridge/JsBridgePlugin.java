/*
 * Receives action calls from JavaScript in a Cordova web page and maps each action name to a
 * native effect: opening or replacing pages, switching tabs, login and payment through adapters,
 * chat, storage, tab badges, location and app or device info. Results go back through the
 * CallbackContext passed with each call, and the last non-null one is kept in a field so
 * onRequestPermissionResult can answer a location request later. Page targets usually pass through
 * normalizeUrl, which turns short relative paths into local .html file names. When
 * AppConfig.IS_SDK is 1, login, home and user-centre navigation can be handed to listeners
 * registered with ShopSdkManager instead of opening activities. Tab red dots and badges are not
 * set here; they are posted as EventBus MessageEvents with codes 100, 101 and 102.
 */
package com.dradator.shopcore.plugins.jsbridge;

import wechat.WeChatManager;

import app.callback.LoginCallback;
import app.callback.PayAdapterCallback;
import app.callback.LayoutHeightRunnable;
import app.callback.LocationCallback;
import app.callback.PayCallback;
import callback.ShareListTypeToken;

import app.holder.SdkGuard;

import app.chat.ChatInitializer;

import display.DensityUtil;

import statusbar.StatusBarUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dradator.shopcore.App;
import com.dradator.shopcore.R;
import com.dradator.shopcore.adapter.third.PayAdapter;
import com.dradator.shopcore.adapter.third.PayType;
import com.dradator.shopcore.manager.AccountManager;
import com.dradator.shopcore.manager.LocaleManager;
import com.dradator.shopcore.manager.TabManager;
import com.dradator.shopcore.manager.ShopSdkManager;
import com.dradator.shopcore.manager.JsonParamCache;
import com.dradator.shopcore.manager.PagesManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.H5ResConfigEntity;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.model.PayModel;
import com.dradator.shopcore.model.ShareItemModel;
import com.dradator.shopcore.model.TabBadgeModel;
import com.dradator.shopcore.model.WeChatMiniModel;
import com.dradator.shopcore.model.WeChatPayModel;
import com.dradator.shopcore.ui.ISQShop;
import com.dradator.shopcore.ui.ShareDialog;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.ui.TabActivity;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;
import com.dradator.shopcore.utils.AppInfoUtil;
import com.dradator.shopcore.utils.LocationUtil;
import com.dradator.shopcore.utils.JsonUtil;
import com.dradator.shopcore.utils.PermissionUtil;
import com.dradator.shopcore.utils.BuyerPrefs;
import com.dradator.shopcore.utils.NotificationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgePlugin extends CordovaPlugin {
    /**
     * Holds the most recent non-null CallbackContext given to execute; onRequestPermissionResult
     * answers through it, so a permission result always reaches whichever call came last, not
     * necessarily the one that asked.
     */
    public CallbackContext callbackContext;
    /**
     * Index of the first element in the args array, used by every action that reads a primary
     * argument.
     */
    public static final int FIRST_ARG = 0;

    /**
     * Dispatches on the action name. Returning false, which happens only for unknown actions and
     * for a pay call that started nothing, makes Cordova report the action as invalid; cases that
     * break fall through to the shared return true at the end.
     */
    @Override
    public final boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (callbackContext != null) {
            this.callbackContext = callbackContext;
        }
        switch (action) {
            case "navigateTo": {
                // The empty default makes a missing or null first argument take the error branch
                // instead of opening a blank page.
                String url = args.optString(FIRST_ARG, "");
                if (url.isEmpty()) {
                    callbackContext.error("open error! url is invalid!");
                } else {
                    LOG.e("plugin", "navigateTo:" + url);
                    // Relative paths are reduced to a bundled file name, for example
                    // "pages/goods/detail?id=3" becomes "detail.html?id=3".
                    url = normalizeUrl(url);
                    // In SDK mode a URL containing "/login" is handed to the host's login listener
                    // instead of opening a page; only the non-intercepted path reports success to
                    // JavaScript.
                    boolean preventJump = AppConfig.IS_SDK == 1 && !TextUtils.isEmpty(url) && url.contains("/login") && ShopSdkManager.getLoginListener() != null;
                    if (preventJump) {
                        ShopSdkManager.getLoginListener().onLoad(cordova.getActivity());
                    }
                    if (!preventJump) {
                        Intent intent = new Intent(cordova.getActivity(), SinglePageActivity.class);
                        intent.putExtra("url", url);
                        cordova.getActivity().startActivity(intent);
                        callbackContext.success(0);
                    }
                }
                return true;
            }
            case "redirectTo": {
                String url = args.optString(FIRST_ARG, "");
                if (url.isEmpty()) {
                    callbackContext.error("open error! url is invalid!");
                } else {
                    url = normalizeUrl(url);
                    boolean preventJump = AppConfig.IS_SDK == 1 && !TextUtils.isEmpty(url) && url.contains("/login") && ShopSdkManager.getLoginListener() != null;
                    if (preventJump) {
                        ShopSdkManager.getLoginListener().onLoad(cordova.getActivity());
                    }
                    if (!preventJump) {
                        Intent intent = new Intent(cordova.getActivity(), SinglePageActivity.class);
                        intent.putExtra("url", url);
                        // The optional second argument is forwarded as navigationStyle, falling
                        // back to "default" when absent.
                        intent.putExtra("navigationStyle", args.optString(1, "default"));
                        cordova.getActivity().startActivity(intent);
                        // Finishing after starting the new page makes it replace the current one
                        // in the back stack instead of stacking on top.
                        cordova.getActivity().finish();
                    }
                }

                return true;
            }
            case "reLaunch": {
                if (AppConfig.IS_SDK != 1) {
                    Intent intent = new Intent(cordova.getActivity(), TabActivity.class);
                    intent.putExtra("TAG_KEY", "Home");
                    // These flags clear the whole task so the home tab becomes the only screen; in
                    // SDK mode this action does nothing but still returns true.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    cordova.getActivity().startActivity(intent);
                    cordova.getActivity().overridePendingTransition(0, R.anim.shop_core_anim_alpha_exit);

                }
                return true;
            }
            case "switchTab": {
                // With no argument the target is "home", which normalizeUrl turns into "home.html"
                // before the tab lookup.
                String url = args.optString(FIRST_ARG, "home");
                url = normalizeUrl(url);
                String tabKey = TabManager.findTabKey(url);
                Intent intent;
                if (AppConfig.IS_SDK == 1) {
                    // The key from findTabKey is dereferenced here, so in SDK mode it must not be
                    // null for any URL JavaScript may send.
                    if (tabKey.equals("Home")) {
                        if (ShopSdkManager.getHomeListener() != null) {
                            ShopSdkManager.getHomeListener().onLoad(cordova.getActivity());
                            return true;
                        }
                        intent = new Intent(cordova.getActivity(), TabActivity.class);
                        intent.putExtra("TAG_KEY", tabKey);
                        // CLEAR_TOP brings an existing TabActivity forward and drops the
                        // activities above it instead of creating another tab screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (tabKey.equals("Me")) {
                        if (ShopSdkManager.getUserCenterListener() != null) {
                            ShopSdkManager.getUserCenterListener().onLoad(cordova.getActivity());
                            return true;
                        }
                        // Without a user-centre listener the "Me" tab is shown as a standalone
                        // page rather than inside TabActivity.
                        intent = new Intent(cordova.getActivity(), SinglePageActivity.class);
                        intent.putExtra("url", url);
                        cordova.getActivity().startActivity(intent);
                        return true;
                    } else {
                        intent = new Intent(cordova.getActivity(), SinglePageActivity.class);
                        intent.putExtra("url", url);
                        cordova.getActivity().startActivity(intent);
                        return true;
                    }
                } else {
                    // Outside SDK mode every tab switch goes through TabActivity with the
                    // looked-up key and no extra flags.
                    intent = new Intent(cordova.getActivity(), TabActivity.class);
                    intent.putExtra("TAG_KEY", tabKey);
                }
                cordova.getActivity().startActivity(intent);
                return true;
            }
            case "switchHome": {
                Intent intent;
                if (AppConfig.IS_SDK == 1) {
                    if (ShopSdkManager.getHomeListener() != null) {
                        ShopSdkManager.getHomeListener().onLoad(cordova.getActivity());
                        return true;
                    }
                    // Same fallback as switchTab's Home branch when the host registered no home
                    // listener.
                    intent = new Intent(cordova.getActivity(), TabActivity.class);
                    intent.putExtra("TAG_KEY", "Home");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(cordova.getActivity(), TabActivity.class);
                    intent.putExtra("TAG_KEY", "Home");
                }
                cordova.getActivity().startActivity(intent);
                return true;
            }
            case "navigateBack": {
                //finish page
                cordova.getActivity().finish();
            }
            break;
            case "reloadPage": {
                // Only hosts implementing ISQShop with a live fragment can reload; reloadUrl
                // receives null here, unlike reloadPreviousPage which passes a URL.
                if (cordova.getActivity() instanceof ISQShop && ((ISQShop) cordova.getActivity()).getCurrentSQShopFragment() != null) {
                    ((ISQShop) cordova.getActivity()).getCurrentSQShopFragment().reloadUrl(null);
                }
                return true;
            }
            case "login": {
                    // A new WeChatManager is built per call; LoginCallback receives both the
                    // callback and the manager to report the login result.
                    WeChatManager weChatManager = new WeChatManager(cordova.getActivity());
                    weChatManager.setLoginListener(new LoginCallback(callbackContext, weChatManager));
                    weChatManager.login();
                }
                break;
            case "isWXAppInstalled": {
                WeChatManager weChatManager = new WeChatManager(cordova.getActivity());
                if (weChatManager.isWeChatInstalled()) {
                    callbackContext.success(1);
                } else {
                    callbackContext.error(-1);
                }
            }
            return true;
            case "openMiniProgram": {
                // The cast throws ClassCastException if the first argument is present but not an
                // object; a missing argument yields null and the call is ignored.
                JSONObject obj = (JSONObject) args.opt(FIRST_ARG);
                if (obj != null) {
                    String userName = obj.optString("userName");
                    // 只处理 gh_ 开头的小程序原始 id
                    if (!TextUtils.isEmpty(userName) && userName.startsWith("gh_")) {
                        // The "type" field only decides whether a payment listener is attached
                        // after the launch.
                        String type = obj.optString("type");
                        WeChatManager weChatManager = new WeChatManager(cordova.getActivity());
                        if (weChatManager.isWeChatInstalled()) {
                            WeChatMiniModel miniModel = new WeChatMiniModel();
                            miniModel.setPath(obj.optString("path", ""));
                            miniModel.setUserName(userName);
                            // miniProgramType defaults to 0 and path and extData to empty strings
                            // when JavaScript omits them.
                            miniModel.setMiniProgramType(obj.optInt("miniProgramType", 0));
                            miniModel.setExtData(obj.optString("extData", ""));
                            weChatManager.launchMiniProgram(miniModel);
                            if (!TextUtils.isEmpty(type) && type.equals("pay")) {
                                weChatManager.setPayListener(new PayCallback(callbackContext, weChatManager));
                            }
                        } else {
                            // When the app is not installed only a toast is shown; JavaScript
                            // receives no callback.
                            Toast.makeText(cordova.getActivity(), R.string.shop_core_unsupported_function, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            }
            case "pay": {
                // getJSONObject throws JSONException when the first argument is missing or not an
                // object, and that exception leaves execute.
                PayModel payModel = JsonUtil.fromJson(args.getJSONObject(FIRST_ARG).toString(), PayModel.class);
                boolean toPay = false;
                // Only sqType "alipay" with a non-empty orderStr starts a payment; any other input
                // returns false.
                if (TextUtils.equals(payModel.getSqType(), "alipay")) {
                    PayAdapter payAdapter = PayAdapter.PayAdapterFactory.create(PayType.ALIPAY, cordova.getActivity());
                    if (!TextUtils.isEmpty(payModel.getOrderStr())) {
                        payAdapter.pay(payModel.getOrderStr());
                        // The listener is attached right after pay is called, and
                        // PayAdapterCallback forwards the adapter's result to this call's
                        // callback.
                        payAdapter.setPayListener(new PayAdapterCallback(callbackContext, payAdapter));
                        toPay = true;
                    }
                }
                return toPay;
            }
            case "requestPayment": {
                // Uses the same PayAdapter interface as "pay", but with the WECHAT type and a
                // payload parsed into WeChatPayModel.
                PayAdapter payAdapter = PayAdapter.PayAdapterFactory.create(PayType.WECHAT, cordova.getActivity());
                WeChatPayModel payModel = JsonUtil.fromJson(args.getJSONObject(FIRST_ARG).toString(), WeChatPayModel.class);
                payAdapter.pay(payModel);
                payAdapter.setPayListener(new PayAdapterCallback(callbackContext, payAdapter));
            }
            break;
            case "setLocale": {
                String locale = args.optString(FIRST_ARG, "");
                // The locale string is passed to saveLanguage exactly as received, including when
                // the argument is absent.
                LocaleManager.getInstance().saveLanguage(cordova.getActivity(), locale);
            }
            break;
            case "open": {
                String url = args.optString(FIRST_ARG, "");
                Intent intent;
                if (url.startsWith("file://")) {
                    String filename = url.substring(url.lastIndexOf("/") + 1);
                    if (filename.indexOf(".html") < 0) {
                        if (filename.indexOf("?") >= 0) {
                            filename = filename.replace("?", ".html?");
                        } else {
                            filename += ".html";
                        }
                    }
                    // The separator is "&" when the file name already carries a query and "?"
                    // otherwise, so mchid and isApp always form a valid query string.
                    url = "file:///android_asset/shopcore/www/pages/" + filename + (filename.contains("?") ? "&" : "?") + "mchid=" + AppConfig.getCurrentMchId() + "&isApp=1";
                    intent = new Intent(cordova.getActivity(), SinglePageActivity.class);
                } else {
                    if (url.isEmpty()) {
                        callbackContext.error("open error! url is invalid!");
                        return true;
                    }
                    // Non-file URLs are opened exactly as given, without normalizeUrl.
                    intent = new Intent(cordova.getActivity(), SinglePageActivity.class);

                }
                intent.putExtra("url", url);
                cordova.getActivity().startActivity(intent);
                callbackContext.success(0);

            }
            return true;

            case "exitApp": {
                // Ends the app's own process at once; no callback is sent.
                android.os.Process.killProcess(android.os.Process.myPid());
                return true;
            }
            case "getMchId": {
                callbackContext.success(AppConfig.getCurrentMchId());
                return true;
            }
            case "getLocation": {
                // PermissionUtil asks for coarse location with the description string; on success
                // the location result goes to this call's callback, and on failure an error is
                // returned.
                new PermissionUtil(cordova.getActivity(), new PermissionUtil.PerListener() {
                    @Override
                    public int descriptionRes() {
                        return R.string.shop_core_permission_loc_desc;
                    }

                    @Override
                    public void onPermissionSuccess() {
                        requestLocation(callbackContext);
                    }

                    @Override
                    public void onPermissionFail() {
                        callbackContext.error("暂无权限");
                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION);

            }
            break;
            case "setMchId": {
                // optInt yields 0 when the argument is missing or not numeric, and that 0 is
                // stored as the merchant id.
                int mchId = args.optInt(FIRST_ARG);
                App.getInstance().setMchId(mchId);
            }
            break;
            case "openSetting": {
                NotificationUtils.openAppSettings(cordova.getActivity());
            }
            break;
            case "getNetworkType": {
                JSONObject obj = new JSONObject();
                try {
                    // The JSONException branch can only come from put; the result is an object
                    // with a single networkType field.
                    obj.put("networkType", AppInfoUtil.getNetworkType());
                    callbackContext.success(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
                return true;
            }
            case "getSetting":
                // Sends the notification status from NotificationUtils as the success result.
                callbackContext.success(NotificationUtils.getNotificationStatus(cordova.getActivity()));
                break;
                
            case "adjustSdkWindowSize": {
                // The height arrives in dp and is converted to pixels; posting to the web view's
                // view runs the resize later on its UI thread.
                JSONObject obj = args.optJSONObject(FIRST_ARG);
				if (obj != null) {
					double height = obj.optDouble("height");
					int heightPx = DensityUtil.dpToPx(cordova.getActivity(), (float) height);
					webView.getView().post(new LayoutHeightRunnable(this, heightPx));
				}
                return true;
            }
            case "setStatusBarStyle": {
                String style = args.optString(FIRST_ARG);
                // Light mode is enabled for every value except exactly "light", including an empty
                // or missing style.
                StatusBarUtil.setLightMode(cordova.getActivity(), (TextUtils.isEmpty(style) || !style.equals("light")));
            }
            break;
            case "getXGToken": {
                SdkGuard.getInstance().notify(cordova.getActivity());
                // Always reports an empty string after notifying SdkGuard; no token value is read
                // here.
                callbackContext.success("");
            }
            break;
            case "hideTabBarRedDot": {
				// The argument is mapped to a tab key; unknown tabs produce an empty key and no
				// event. Hiding uses code 101, showing uses 100.
				String key = TabManager.findTabKey(args.optString(FIRST_ARG, ""));
				if (!TextUtils.isEmpty(key)) {
					MessageEvent messageEvent = new MessageEvent(101, key);
					EventBus.getDefault().post(messageEvent);
				}
				return true;
			}
			case "saveAccount":
				// Defaults to "{}" so saveIdentity always receives a JSON object string.
				String accountInfo = args.optString(FIRST_ARG, "{}");
				AccountManager.getInstance().saveIdentity(accountInfo);
				break;
			case "showTabBarRedDot": {
				String key = TabManager.findTabKey(args.optString(FIRST_ARG, ""));
				if (!TextUtils.isEmpty(key)) {
					MessageEvent messageEvent = new MessageEvent(100, key);
					EventBus.getDefault().post(messageEvent);
				}
				return true;
			}
			case "setTabBarBadge":
				try {
					// Badge data is parsed into TabBadgeModel and posted with code 102; a missing
					// or non-object argument is silently ignored.
					TabBadgeModel tabBadgeModel = JsonUtil.fromJson(args.getJSONObject(FIRST_ARG).toString(), TabBadgeModel.class);
					MessageEvent messageEvent = new MessageEvent(102, tabBadgeModel);
					EventBus.getDefault().post(messageEvent);
				} catch (JSONException e) {
					//do nothing
				}
				return true;
			case "openChatList":
				ChatInitializer.getInstance().openChatList(cordova.getActivity());
				break;
			case "openChat":
				// With no object argument the chat opens with the default init; otherwise the
				// presence of "scene" chooses between a plain chat and a scene-based launch.
				if (args != null && args.optJSONObject(FIRST_ARG) != null) {
					JSONObject obj = args.optJSONObject(FIRST_ARG);
					String toUserId = obj.optString("toUserId", "");
					String scene = obj.optString("scene", "");
					if (TextUtils.isEmpty(scene)) {
						// 聊天窗口
						ChatInitializer.getInstance().init(cordova.getActivity(), toUserId);
					} else {
						// 通过 toUserId、scene、attach启动聊天页面
						JSONObject attachObj = obj.optJSONObject("attach");
						// The attach object is forwarded as JSON text, or as an empty string when
						// absent.
						String attach = attachObj != null ? attachObj.toString() : "";
						ChatInitializer.getInstance().init(cordova.getActivity(), toUserId, scene, attach);
					}
				} else {
					ChatInitializer.getInstance().init(cordova.getActivity());
				}
				return true;
			case "getHostStore":
				// Store info is serialized to a JSON string rather than sent as an object.
				callbackContext.success(JsonUtil.toJson(AccountManager.getInstance().getStoreInfo()));
				break;
			case "share":
				JSONArray shareItems = args.optJSONArray(FIRST_ARG);
				Type listType = new ShareListTypeToken().getType();
				// The share list is parsed through a TypeToken and copied into an ArrayList
				// because ShareDialog takes that concrete type.
				List<ShareItemModel> shareOptions = JsonUtil.fromJsonList(shareItems.toString(), listType);
				ArrayList<ShareItemModel> shareList = new ArrayList<>();
				shareList.addAll(shareOptions);
				ShareDialog shareDialog = new ShareDialog(shareList);
				shareDialog.showInActivity(cordova.getActivity());
				break;
			case "setSessionStorage":
				// The cast fails if the first argument is not an object; its entries are merged
				// into the shared JsonParamCache.
				JSONObject sessionStorage = (JSONObject) args.opt(FIRST_ARG);
				JsonParamCache.getInstance().putAllParams(sessionStorage);
				break;
			case "getSessionStorage":
				// Returns the whole cache contents written by setSessionStorage.
				JSONObject obj = JsonParamCache.getInstance().getJsonObject();
				callbackContext.success(obj);
				break;
            case "reloadPreviousPage": {
			    String url = args.optString(FIRST_ARG, "");
			    // Only absolute http or https URLs are accepted; relative or empty values do
			    // nothing and still return true.
			    if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
				    Activity previoustActivity = ActivityLifecycleHelper.getPreviousActivity();
				    // The previous activity comes from ActivityLifecycleHelper and must be an
				    // ISQShop with a current fragment to receive the URL.
				    if (previoustActivity != null && previoustActivity instanceof ISQShop && ((ISQShop) previoustActivity).getCurrentSQShopFragment() != null) {
    					((ISQShop) previoustActivity).getCurrentSQShopFragment().reloadUrl(url);
				    }
				}
				return true;
            }
            case "getResInfo": {
                // Used as the error text when PagesManager has no loaded entity.
                String msg = "未获取到info.json";
                H5ResConfigEntity configEntry = PagesManager.getInstance().getEntity();
                if (configEntry != null) {
                    JSONObject objResInfo = new JSONObject();
                    try {
                        objResInfo.put("resVersion", configEntry.resVersion);
                        objResInfo.put("buildTime", configEntry.buildTime);
                        callbackContext.success(objResInfo);
                        // Returning here means the error below runs only when the entity is
                        // missing or building the result failed.
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = e.getMessage();
                    }
                }
                callbackContext.error(msg);
            }
            return true;
            case "postMessage":
                JSONObject msg = args.optJSONObject(FIRST_ARG);
                if (msg == null) {
                    return true;
                }
                String command = msg.optString("cmdname");
                // Three command names are recognised and any other is ignored; each handler runs
                // only in SDK mode with a registered listener, and JavaScript never gets a
                // callback.
                if (TextUtils.equals(command, "__DRADATOR_SDK_EVT_NEED_LOGIN__")) {
                    if (AppConfig.IS_SDK == 1 && ShopSdkManager.getLoginListener() != null) {
                        ShopSdkManager.getLoginListener().onLoad(cordova.getActivity());
                    }
                } else if (TextUtils.equals(command, "__DRADATOR_SDK_EVT_NEED_MEMBERCARDNO__")) {
                    if (AppConfig.IS_SDK == 1 && ShopSdkManager.getBindMemberCardNoListener() != null) {
                        ShopSdkManager.getBindMemberCardNoListener().onLoad(cordova.getActivity());
                    }
                } else if (TextUtils.equals(command, "__DRADATOR_SDK_EVT_PAY_RES__")) {
                    if (AppConfig.IS_SDK == 1 && ShopSdkManager.getPayResultListener() != null) {
                        String orderId = msg.optString("orderId");
                        // errCode defaults to -1 when the message does not carry one.
                        int errCode = msg.optInt("errCode", -1);
                        ShopSdkManager.getPayResultListener().onResult(cordova.getActivity(), errCode, orderId);
                    }
                }
                return true;
            case "isAlipaySandboxAppInstalled": {
                // Same reply convention as isWXAppInstalled: success with 1 when the package is
                // installed, error with -1 otherwise.
                if (AppInfoUtil.isPackageInstalled(cordova.getActivity(), "com.iap.linker_portal")) {
                    callbackContext.success(1);
                } else {
                    callbackContext.error(-1);
                }
            }
            return true;
            case "isAlipayAppInstalled": {
                if (AppInfoUtil.isPackageInstalled(cordova.getActivity(), "com.eg.android.AlipayGphone")) {
                    callbackContext.success(1);
                } else {
                    callbackContext.error(-1);
                }
            }
            return true;
            case "setStorage": {
                // A non-object first argument makes this cast throw; a missing object or empty key
                // is ignored.
                JSONObject jsonObj = (JSONObject) args.opt(FIRST_ARG);
                if (jsonObj == null) {
                    return true;
                }
                String key = jsonObj.optString("key");
                if (TextUtils.isEmpty(key)) {
                    return true;
                }
                // The "sqidentity" key goes to AccountManager instead of BuyerPrefs and the
                // account is reloaded right after saving.
                if ("sqidentity".equals(key)) {
                    // 会员信息比较特殊，单独处理
                    AccountManager accountManager = AccountManager.getInstance();
                    String identity = "{}";
                    // opt is used to test presence, so a missing "data" keeps the "{}" default.
                    if (jsonObj.opt("data") != null) {
                        identity = jsonObj.optString("data");
                    }
                    accountManager.saveIdentity(identity);
                    accountManager.loadAccount(false);
                } else {
                    // Other keys store the raw "data" value, which may be a string, number, object
                    // or array, with "{}" when absent.
                    Object data = "{}";
                    if (jsonObj.opt("data") != null) {
                        data = jsonObj.opt("data");
                    }
                    BuyerPrefs.putValue(key, data);
                }
            }
            return true;
			default:
				return false;
		}

		// Shared success return for every case that ends with break.
		return true;
	}

    /**
     * 修正传进来的url
     */
    public static String normalizeUrl(String url) {
        // Absolute http, https and file URLs and empty strings are returned unchanged. Otherwise
        // the query is split off, only the last path segment is kept and ".html" is added before
        // the query, e.g. "pages/order/list?tab=2" becomes "list.html?tab=2".
        if (!url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            String query = url.contains("?") ? url.substring(url.indexOf("?")) : "";
            String[] urls = url.substring(0, url.length() - query.length()).split("/");
            // Splitting a path made only of slashes, such as "/", yields an empty array, so the
            // input is returned as is.
            if (urls.length < 1) {
                return url;
            }
            url = urls[urls.length - 1] + query;
            // The check looks at the whole string, query included, so any ".html" already present
            // prevents the suffix from being added.
            if (!url.contains(".html")) {
                if (url.contains("?")) {
                    url = url.replace("?", ".html?");
                } else {
                    url = url + ".html";
                }
            }
        }
        return url;
    }

	/**
	 * 开始定位，结果回调给 callbackContext
	 */
	public final void requestLocation(CallbackContext callbackContext) {
		// The LocationUtil instance is not kept; the result reaches JavaScript only through the
		// LocationCallback wrapping the given callback.
		new LocationUtil(cordova.getActivity(), new LocationCallback(callbackContext));
	}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result after the base class handles it; no action uses activity results
        // here.
        Log.d("TAG", "onActivityResult: requestCode" + requestCode + " resultCode" + resultCode + "intent" + data);
    }

	@Override
	public final void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		super.onRequestPermissionResult(requestCode, permissions, grantResults);
		// Starts at 1 and drops to 0 if any permission was not granted, so an empty grantResults
		// array counts as granted.
		int result = 1;
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				result = 0;
			}
		}
		// Only request code 2 is handled, and it answers through the stored callbackContext field
		// from the most recent execute call.
		if (requestCode == 2) {
			if (result != 0) {
				//true 有权限
				requestLocation(this.callbackContext);
			} else {
				// The field may still be null if execute was never called with a callback, so the
				// error is sent only when one exists.
				if (callbackContext != null) {
					callbackContext.error("没有定位权限");
				}
			}
		}
	}
}
