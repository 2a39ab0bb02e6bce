/*
 * Exposes Umeng social sharing and third-party login to Cordova JavaScript. initialize registers
 * WeChat, Sina Weibo and QQ credentials from preferences and creates the loading dialog. execute
 * gets the UMShareAPI lazily, stores the callback, makes this plugin the activity-result receiver,
 * then dispatches on the action name. The three share actions store a ShareAction, with shareType
 * naming the action, and either run it on the UI thread at once or first request the permissions,
 * which onRequestPermissionResult later answers by resuming that stored action or reporting a
 * denial. login, logout and checkAppInstalled map a platform name to SHARE_MEDIA and answer
 * through SDK listeners or directly.
 */
package com.solvilio.umeng;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.garmeren.app.mobile.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengPlugin extends CordovaPlugin {
    String TAG = "UmengPlugin";
    /**
     * Holds the most recent share built by execute; onRequestPermissionResult resumes this one, so
     * a second share request made before permissions are answered replaces the first.
     */
    private ShareAction shareAction;
    private Activity activity;
    private UMShareAPI mShareAPI;
    /**
     * Set by every execute call of any action; only onRequestPermissionResult reads it, to report
     * a denied permission.
     */
    private CallbackContext mCallbackContext;
    /**
     * Name of the action that built shareAction, used to choose open() or share() once permissions
     * are granted; null until a share action has run.
     */
    private String shareType;
    /**
     * Shown only from the image share's onStart, and dismissed through closeDialog by every share
     * outcome.
     */
    private ShareLoaing myDialog;
    /**
     * All three must be held before any share runs; one missing entry causes a request for the
     * whole array.
     */
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE" };
    /**
     * Display names matched to permissions by index, since onRequestPermissionResult reports
     * permissionsCh[r] for grantResults[r]; both arrays must keep the same order and length.
     */
    String[] permissionsCh = {"读写手机存储", "通过网络或卫星对您的手机定位","拨打电话"};


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        activity = cordova.getActivity();

        // Built once here with the ProgressHUD style and reused for every share.
        myDialog = new ShareLoaing(cordova.getActivity(), R.style.ProgressHUD);
        // Each credential defaults to the empty string when its preference is absent, and that
        // value goes to PlatformConfig unchanged.
        String qqAppkey = preferences.getString("qqAppkey", "");
        String qqAppSecret = preferences.getString("qqAppSecret", "");

        String wechatAppkey = preferences.getString("wechatAppkey", "");
        String wechatAppSecret = preferences.getString("wechatAppSecret", "");

        //sina
        String sinaAppkey = preferences.getString("sinaAppkey", "");
        String sinaAppSecret = preferences.getString("sinaAppSecret", "");

        {
            // 微信
            PlatformConfig.setWeixin(wechatAppkey, wechatAppSecret);
            // sina
            PlatformConfig.setSinaWeibo(sinaAppkey, sinaAppSecret, "https://sns.whalecloud.com/sina2/callback");
            // qq
            PlatformConfig.setQQZone(qqAppkey, qqAppSecret);

        }

        String channel = preferences.getString("CHANNEL", "");
    }


    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
        // Created on the first execute and kept for the plugin's life; onActivityResult and
        // onDestroy use this same instance.
        if (this.mShareAPI == null) {
            this.mShareAPI = UMShareAPI.get(this.activity);
        }

        // A null argument array makes execute return false, so Cordova reports the call as an
        // invalid action.
        if (data == null) {
            return false;
        }

        // Registered before any action so that results from activities started by the platform
        // SDKs reach onActivityResult in this plugin.
        this.cordova.setActivityResultCallback(this);
        // Overwritten on every call, so a permission denial goes to the callback of whichever call
        // came last.
        this.mCallbackContext = callbackContext;

        if ("share".equals(action)) {
            this.shareType = action;
            // Arguments: 0 title, 1 description, 2 image URL, 3 target URL; a missing index makes
            // getString throw JSONException out of execute.
            String title = data.getString(0);
            String desc = data.getString(1);
                String targetUrl = data.getString(3);
            String imageUrl = data.getString(2);

            // The image is built from a URL string and becomes the thumbnail of the web card.
            UMImage img = new UMImage(this.activity, imageUrl);

            // Only these five platforms are offered in the panel that open() shows.
            SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.SINA,
                    SHARE_MEDIA.QQ,
                    SHARE_MEDIA.QZONE,
            };

            UMWeb web = new UMWeb(targetUrl);
            web.setTitle(title);//标题
            web.setDescription(desc);//描述
            web.setThumb(img);//缩略图

            this.shareAction = new ShareAction(this.activity);
            this.shareAction.setDisplayList(displaylist);

            this.shareAction.withMedia(web);
            // Every outcome, error and cancel included, calls success with the lowercased
            // platform.toString(), so a failed share and a completed one send the same string and
            // both dismiss the dialog.
            this.shareAction.setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Log.e("szss", platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Log.e(TAG, "onError: " + t.toString());
                    Log.e("szss", platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Log.e("szss", platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }
            });

            // With every permission already held, the panel opens on the UI thread now; otherwise
            // request code 0 is sent and onRequestPermissionResult opens it later.
            if (this.hasPermisssion()) {
                this.cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareAction.open();
                    }
                });
            } else {
                PermissionHelper.requestPermissions(this, 0, this.permissions);
            }

            // Returns true at once; the JS callback is answered later by the listener or by the
            // permission handler.
            return true;
        } else if ("shareByType".equals(action)) {
            this.shareType = action;
            String title = data.getString(0);
            String desc = data.getString(1);
            // Same indices 0 to 3 as share (index 2 is read below for the thumbnail), plus 4
            // platform name and 5 whether to share as a web page.
            String targetUrl = data.getString(3);

            String type = data.getString(4);

            boolean isWebMedia = data.getBoolean(5); // 是否是网页的方式分享

            // Only these five names are mapped; any other string leaves shareMedia null when it
            // reaches setPlatform.
            SHARE_MEDIA shareMedia = null;
            if (type.equals("wxsession")) {
                shareMedia = SHARE_MEDIA.WEIXIN;
            } else if (type.equals("wxtimeline")) {
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if (type.equals("qq")) {
                shareMedia = SHARE_MEDIA.QQ;
            } else if (type.equals("qzone")) {
                shareMedia = SHARE_MEDIA.QZONE;
            } else if (type.equals("sina")) {
                shareMedia = SHARE_MEDIA.SINA;
            }

            UMImage img = new UMImage(this.activity, data.getString(2));
            UMWeb web = new UMWeb(targetUrl);
            web.setTitle(title);//标题
            web.setDescription(desc);//描述
            web.setThumb(img);//缩略图
            this.shareAction = new ShareAction(this.activity);
            this.shareAction.setPlatform(shareMedia);
            // Sina with isWebMedia false sends title, description and URL joined by CRLF as text
            // plus the bare image, e.g. "T", "D", "u" becomes "T\r\nD\r\nu"; every other case
            // sends the web card.
            if(type.equals("sina") && !isWebMedia){
                this.shareAction.withText(title +"\r\n" + desc + "\r\n"+targetUrl);
                this.shareAction.withMedia(img);
            }else{
                this.shareAction.withMedia(web);
            }

            this.shareAction.setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Log.e("szss", platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Log.e(TAG, "onError: " + t.toString());
                    Log.e("szss", platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Log.e("szss", platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }
            });

            // share() posts straight to the chosen platform without a panel, unlike open() in the
            // share action.
            if (this.hasPermisssion()) {
                this.cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareAction.share();
                    }
                });
            } else {
                PermissionHelper.requestPermissions(this, 0, this.permissions);
            }

            return true;
        }else if ("shareImageByType".equals(action)) {
            this.shareType = action;

           // Arguments here: 0 image URL and 1 platform name, mapped with the same names as
           // shareByType.
           String type = data.getString(1);

            SHARE_MEDIA shareMedia = null;
            if (type.equals("wxsession")) {
                shareMedia = SHARE_MEDIA.WEIXIN;
            } else if (type.equals("wxtimeline")) {
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if (type.equals("qq")) {
                shareMedia = SHARE_MEDIA.QQ;
            } else if (type.equals("qzone")) {
                shareMedia = SHARE_MEDIA.QZONE;
            } else if (type.equals("sina")) {
                shareMedia = SHARE_MEDIA.SINA;
            }


            UMImage img = new UMImage(this.activity, data.getString(0));
            this.shareAction = new ShareAction(this.activity);
            this.shareAction.setPlatform(shareMedia);
                this.shareAction.withMedia(img);

            // Only this listener shows the loading dialog, in onStart, and each outcome below
            // dismisses it.
            this.shareAction.setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    myDialog.show();
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Log.e("szss", platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Log.e(TAG, "onError: " + t.toString());
                    Log.e("szss", platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Log.e("szss", platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }
            });

            if (this.hasPermisssion()) {
                this.cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareAction.share();
                    }
                });
            } else {
                PermissionHelper.requestPermissions(this, 0, this.permissions);
            }

            return true;
        } else if ("logout".equals(action)) {
            // Uses "wechat", not the share actions' "wxsession"; any name other than the three
            // below returns false, which Cordova reports as an invalid action.
            String type = data.getString(0);
            final SHARE_MEDIA platform;
            if (type.equals("sina")) {
                platform = SHARE_MEDIA.SINA;
            } else if (type.equals("qq")) {
                platform = SHARE_MEDIA.QQ;
            } else if (type.equals("wechat")) {
                platform = SHARE_MEDIA.WEIXIN;
            } else {
                return false;
            }

            // deleteOauth runs on the UI thread; its listener sends success with {"status":"0"} on
            // completion and error with {"status":"-1"} on failure or cancel.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShareAPI.deleteOauth(activity, platform, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                            Map<String, String> retDataHashMap = new HashMap<String, String>();
                            retDataHashMap.put("status", "0");
                            JSONObject retData = new JSONObject(retDataHashMap);
                            callbackContext.success(retData);
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                            Map<String, String> retDataHashMap = new HashMap<String, String>();
                            retDataHashMap.put("status", "-1");
                            JSONObject retData = new JSONObject(retDataHashMap);
                            callbackContext.error(retData);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {
                            Map<String, String> retDataHashMap = new HashMap<String, String>();
                            retDataHashMap.put("status", "-1");
                            JSONObject retData = new JSONObject(retDataHashMap);
                            callbackContext.error(retData);
                        }
                    });
                }
            });

            return true;

        } else if ("login".equals(action)) {
            String type = data.getString(0);
            final SHARE_MEDIA platform;
            if (type.equals("sina")) {
                platform = SHARE_MEDIA.SINA;
            } else if (type.equals("qq")) {
                platform = SHARE_MEDIA.QQ;
            } else if (type.equals("wechat")) {
                platform = SHARE_MEDIA.WEIXIN;
            } else {
                return false;
            }

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On completion the platform's key-value map is sent to JS as a JSON object
                    // unchanged; failure adds the throwable's message as "msg" next to status
                    // "-1".
                    mShareAPI.getPlatformInfo(activity, platform, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                            JSONObject retData = new JSONObject(data);
                            callbackContext.success(retData);
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                            Map<String, String> retDataHashMap = new HashMap<String, String>();
                            retDataHashMap.put("status", "-1");
                            retDataHashMap.put("msg", t.getMessage());
                            JSONObject retData = new JSONObject(retDataHashMap);
                            callbackContext.error(retData);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {
                            Map<String, String> retDataHashMap = new HashMap<String, String>();
                            retDataHashMap.put("status", "-1");
                            JSONObject retData = new JSONObject(retDataHashMap);
                            callbackContext.error(retData);
                        }
                    });
                }
            });

            return true;
        } else if ("checkAppInstalled".equals(action)) {
            String type = data.getString(0);
            boolean isInstalled = false;
            // Only "qq" and "wechat" are checked; any other name returns false.
            if (type.equals("qq")) {
                isInstalled = this.mShareAPI.isInstall(this.activity, SHARE_MEDIA.QQ);
            } else if (type.equals("wechat")) {
                isInstalled = this.mShareAPI.isInstall(this.activity, SHARE_MEDIA.WEIXIN);
            } else {
                return false;
            }

            // The answer is the string "1" or "0", not a boolean.
            callbackContext.success(isInstalled ? "1" : "0");

            return true;
        }

        // Any action name not matched above reaches here and is reported as not handled.
        return false;

    }

    /**
     * Called from every share listener outcome, whether or not onStart showed the dialog.
     */
    private void closeDialog() {
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }

    /**
     * Cordova calls this after a permission request; the first denied entry, in the order of
     * permissions, ends the flow with ILLEGAL_ACCESS_EXCEPTION carrying its display name, e.g. a
     * refused location permission at index 1 sends permissionsCh[1].
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {

        // Only logs whether this runs on the thread named "main"; nothing below depends on it.
        String threadName = Thread.currentThread().getName();
        boolean isMainThread = "main".equals(threadName);
        Log.e(TAG, "------->" + isMainThread);
        // Each execute sets mCallbackContext before any permission request, so it is null here
        // only if execute has never run.
        if (this.mCallbackContext != null) {

            for (int r = 0; r < grantResults.length; r++) {
                if (grantResults[r] == PackageManager.PERMISSION_DENIED) {
                    LOG.d(TAG, this.permissionsCh[r] + " Permission Denied!");
                    PluginResult result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, this.permissionsCh[r]);
                    this.mCallbackContext.sendPluginResult(result);
                    return;
                }
            }
            // Every permission was granted, so the stored share is resumed below; its listener answers.
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The plain share reopens the panel, while both typed shares post straight to
                    // their platform; any other shareType does nothing.
                    if (shareType.equals("share")) {
                        shareAction.open();
                    } else if (shareType.equals("shareByType")) {
                        shareAction.share();
                    }else if(shareType.equals("shareImageByType")){
                        shareAction.share();
                    }
                }
            });

        }
    }

    /**
     * True only when every entry of permissions is held.
     */
    @Override
    public boolean hasPermisssion() {
        for (String p : this.permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the full permissions array under the caller's code; execute itself asks
     * PermissionHelper directly with code 0.
     */
    @Override
    public void requestPermissions(int requestCode) {
        PermissionHelper.requestPermissions(this, requestCode, this.permissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI; the setActivityResultCallback call in
        // execute is what routes results here.
        this.mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only delegates to CordovaPlugin; no share or login state changes on resume or pause.
     */
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI fetched by execute when the plugin is destroyed.
        this.mShareAPI.release();
    }
}
