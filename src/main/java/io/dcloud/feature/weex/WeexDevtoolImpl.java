package io.dcloud.feature.weex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.devtools.inspector.elements.android.ActivityTracker;
import com.taobao.weex.devtools.inspector.protocol.module.DOM;
import com.taobao.weex.utils.WXLogUtils;

import dc.squareup.okhttp3.OkHttpClient;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.Response;
import dc.squareup.okhttp3.WebSocket;
import dc.squareup.okhttp3.WebSocketListener;

import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.adapter.io.DHFile;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.RuningAcitvityUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WeexDevtoolImpl extends StandardFeature {
    /**
     * Process-wide result of host probing, starting null; within this class it is set only to
     * socketFailed, and only when every host of a comma-separated list fails.
     */
    private static String mDebugSocketStatus;

    public static String getDebugSocketStatus() {
        Logger.d("haha", "getDebugSocketStatus");
        return mDebugSocketStatus;
    }

    public static void setDebugSocketStatus(String status) {
        Logger.d("haha", "setDebugSocketStatus = " + status);
        mDebugSocketStatus = status;
    }

    /**
     * Host currently being probed or chosen; it is updated before each probe and again after the
     * ip branch in initDebugEnvironment.
     */
    private static String mCurrentPingIP;

    public static String getCurrentPingIP() {
        return mCurrentPingIP;
    }

    public static void setCurrentPingIP(String pingIP) {
        mCurrentPingIP = pingIP;
    }

    private static String mDebugPath;
    /**
     * Reads the debug config file and returns "true" once debugging has been scheduled, otherwise
     * "false" (file missing or unreadable, bad JSON or empty ip). The file is resolved on external
     * storage as Android/data/<app name>/apps/<boot app>/www/__nvue_debug__, and that path is kept
     * in mDebugPath.
     */
    public static String initDebugEnvironment(Application application) {
        String appName = RuningAcitvityUtil.getAppName(application);
        mDebugPath = Environment.getExternalStorageDirectory() + File.separator
                + "Android/data/" + appName + "/apps/" + BaseInfo.sDefaultBootApp + "/www" + "/__nvue_debug__";
        File file = new File(mDebugPath);
        if (!file.exists()) {
            return "false";
        }
        Logger.d("haha", "存在调试文件，解析");
        byte[] bytes = DHFile.readAll(file);
        if (bytes == null) {
            return "false";
        }
        // Activity tracking starts before parsing, so it stays on even if the JSON below turns out
        // to be invalid.
        ActivityTracker.get().beginTrackingIfPossible(application);
        try {
            JSONObject jsonObject = new JSONObject(new String(bytes));
            // optString gives an empty string for a missing key, so an absent ip reaches the
            // isEmpty check below instead of throwing.
            String ip = jsonObject.optString("ip");
            String port = jsonObject.optString("port");
            String channelId = jsonObject.optString("channelId");
            String connectHost;
            // One-slot array, so the anonymous probing thread can write the chosen host back; a
            // plain local would have to be effectively final.
            final String[] ipAddress = new String[]{null};
            if (ip.contains(",")) {
                //拼成ws://pingIP:port/debugProxy/native/channelId，只取第一个连通的ip
                Logger.d("haha", "多IP ==== ping");
                final String[] ips = ip.split(",");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.connectTimeout(3000, TimeUnit.MILLISECONDS);
                        OkHttpClient okHttpClient = builder.build();
                        // Reset before the loop, so the wait below blocks until the listener of
                        // the first probe reports.
                        mSocketStatus = null;
                        for (int i = 0; i < ips.length; i++) {
                            String host = ips[i];
                            Logger.d("haha", "遍历循环连接第" + i + "个ip = " + host);
                            // Records the host being tried through the static setter, invoked by
                            // name via PlatformUtil.
                            PlatformUtil.invokeMethod("io.dcloud.feature.weex.WeexDevtoolImpl", "setCurrentPingIP", null, new Class[]{String.class}, new Object[]{host});
                            if (WXEnvironment.getApplication() != null) {
                                // Announces each attempt as a local io.dcloud.debug.ping broadcast
                                // with the host in pingIP; this is skipped while WXEnvironment has
                                // no Application.
                                Intent intent = new Intent("io.dcloud.debug.ping");
                                intent.putExtra("pingIP", host);
                                LocalBroadcastManager.getInstance(WXEnvironment.getApplication())
                                        .sendBroadcast(intent);
                            }
                            String url = "ws://" + host + ":" + port + "/debugProxy/native/" + channelId;
                            Request request = new Request.Builder().url(url).build();
                            // The socket serves only as a reachability probe: the listener closes
                            // it as soon as it opens and reports the outcome through
                            // mSocketStatus.
                            okHttpClient.newWebSocket(request, new EchoWebSocketListener());
                            // Polls every 200 ms until onOpen or onFailure sets a status.
                            while (mSocketStatus == null) {
                                SystemClock.sleep(200);
                            }
                            // On success, the probed URL itself goes to startWeexDebug on this
                            // same thread, which then blocks in its own waits before posting to
                            // the main looper.
                            if ("socketSuccess".equalsIgnoreCase(mSocketStatus)) {
                                Logger.d("haha", "socket通 = " + host + " ;debugSocketStatus = " + mSocketStatus);
                                ipAddress[0] = host;
                                startWeexDebug(url);
                                break;
                            } else if ("socketFailed".equalsIgnoreCase(mSocketStatus)) {
                                // Clearing the failure lets the wait for the next host block
                                // again; without this, every later host would read the stale
                                // failure at once.
                                mSocketStatus = null;
                            }
                        }
                        // No host opened, so the failure is published through
                        // setDebugSocketStatus.
                        if (ipAddress[0] == null) {
                            PlatformUtil.invokeMethod("io.dcloud.feature.weex.WeexDevtoolImpl", "setDebugSocketStatus", null, new Class[]{String.class}, new Object[]{"socketFailed"});
                        }
                    }
                }).start();

                // A null host makes the startWeexDebug call below return at once, so for a list,
                // debugging is started only by the probing thread.
                connectHost = null;
            } else {
                //直接连接 ws://ip:port/debugProxy/native/channelId
                Logger.d("haha", "单ip直接连接");
                ipAddress[0] = ip;
                connectHost = "ws://" + ipAddress[0] + ":" + port + "/debugProxy/native/" + channelId;
            }
            // For a single ip this stores that ip; for a list it stores whatever ipAddress[0]
            // holds at this moment, which the probing thread may fill in later.
            PlatformUtil.invokeMethod("io.dcloud.feature.weex.WeexDevtoolImpl", "setCurrentPingIP", null, new Class[]{String.class}, new Object[]{ipAddress[0]});

            Logger.d("haha", "所有ip = " + ip);
            Logger.d("haha", "connect host = " + connectHost);
            // An empty ip takes the single-ip branch with a URL that has no host, and is rejected
            // only here, after the setter has run.
            if (PdrUtil.isEmpty(ip)) {
                Logger.d("haha", "解析失败");
                return "false";
            }
            Logger.d("haha", "解析成功，开始调试");
            DOM.setNativeMode(false);
            //进入 js_debug模式，连接ws
            Logger.d("haha", "thread = " + Looper.myLooper());
            // startWeexDebug sleeps while it waits for the engine, so it runs on its own thread
            // rather than the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startWeexDebug(connectHost);
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
            return "false";
        }
        // "true" means debugging was scheduled, not that a socket connected.
        return "true";
    }

    /**
     * Same flow as the file-based overload, except the JSON config arrives as the url text; empty
     * text returns "false" before activity tracking starts.
     */
    public static String initDebugEnvironment(Application application, String url) {
        if (PdrUtil.isEmpty(url)) {
            return "false";
        }

        ActivityTracker.get().beginTrackingIfPossible(application);
        try {
            JSONObject jsonObject = new JSONObject(url);
            String ip = jsonObject.optString("ip");
            String port = jsonObject.optString("port");
            String channelId = jsonObject.optString("channelId");
            String connectHost;
            final String[] ipAddress = new String[]{null};
            if (ip.contains(",")) {
                //拼成ws://pingIP:port/debugProxy/native/channelId，只取第一个连通的ip
                Logger.d("haha", "多IP ==== ping");
                final String[] ips = ip.split(",");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.connectTimeout(3000, TimeUnit.MILLISECONDS);
                        OkHttpClient okHttpClient = builder.build();
                        // As in the file-based overload, the status is reset and each host is
                        // probed in turn until one opens.
                        mSocketStatus = null;
                        for (int i = 0; i < ips.length; i++) {
                            String host = ips[i];
                            Logger.d("haha", "遍历循环连接第" + i + "个ip = " + host);
                            PlatformUtil.invokeMethod("io.dcloud.feature.weex.WeexDevtoolImpl", "setCurrentPingIP", null, new Class[]{String.class}, new Object[]{host});
                            if (WXEnvironment.getApplication() != null) {
                                Intent intent = new Intent("io.dcloud.debug.ping");
                                intent.putExtra("pingIP", host);
                                LocalBroadcastManager.getInstance(WXEnvironment.getApplication())
                                        .sendBroadcast(intent);
                            }
                            String url = "ws://" + host + ":" + port + "/debugProxy/native/" + channelId;
                            Request request = new Request.Builder().url(url).build();
                            okHttpClient.newWebSocket(request, new EchoWebSocketListener());
                            while (mSocketStatus == null) {
                                SystemClock.sleep(200);
                            }
                            if ("socketSuccess".equalsIgnoreCase(mSocketStatus)) {
                                Logger.d("haha", "socket通 = " + host + " ;debugSocketStatus = " + mSocketStatus);
                                ipAddress[0] = host;
                                startWeexDebug(url);
                                break;
                            } else if ("socketFailed".equalsIgnoreCase(mSocketStatus)) {
                                mSocketStatus = null;
                            }
                        }
                        if (ipAddress[0] == null) {
                            PlatformUtil.invokeMethod("io.dcloud.feature.weex.WeexDevtoolImpl", "setDebugSocketStatus", null, new Class[]{String.class}, new Object[]{"socketFailed"});
                        }
                    }
                }).start();

                // Null again leaves all debugging to the probing thread.
                connectHost = null;
            } else {
                //直接连接 ws://ip:port/debugProxy/native/channelId
                Logger.d("haha", "单ip直接连接");
                ipAddress[0] = ip;
                connectHost = "ws://" + ipAddress[0] + ":" + port + "/debugProxy/native/" + channelId;
            }
            PlatformUtil.invokeMethod("io.dcloud.feature.weex.WeexDevtoolImpl", "setCurrentPingIP", null, new Class[]{String.class}, new Object[]{ipAddress[0]});

            Logger.d("haha", "所有ip = " + ip);
            Logger.d("haha", "connect host = " + connectHost);
            if (PdrUtil.isEmpty(ip)) {
                Logger.d("haha", "解析失败");
                return "false";
            }
            Logger.d("haha", "解析成功，开始调试");
            DOM.setNativeMode(false);
            //进入 js_debug模式，连接ws
            Logger.d("haha", "thread = " + Looper.myLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startWeexDebug(connectHost);
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
            return "false";
        }
        return "true";
    }


    /**
     * Blocks the calling thread: it polls WXSDKEngine.isInitialized once per second, then waits a
     * further 3 s before posting the switch, so a call on the main thread would block that thread
     * for at least 3 s. A null or empty connectHost returns immediately.
     */
    public static void startWeexDebug(final String connectHost) {
        if (PdrUtil.isEmpty(connectHost)) {
            return;
        }
        while (true) {
            if (!WXSDKEngine.isInitialized()) {
                Logger.d("haha", "WXSDKEngine未启动");
                SystemClock.sleep(1000);
            } else {
                break;
            }
        }
        SystemClock.sleep(3000);
        // The flag changes and the reload are posted to the main looper, so they run on the UI
        // thread after this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger.d("haha", "开启js_debug模式");
                if (connectHost != null) {
                    WXEnvironment.sRemoteDebugProxyUrl = connectHost;
                }
                WXEnvironment.sDebugServerConnectable = true;
                WXEnvironment.sRemoteDebugMode = true;
                WXLogUtils.setIsDebug(false);
                WXSDKEngine.reload();
            }
        });

    }

    /**
     * Reachability probe for the multi-IP loop; it writes its outcome to the shared mSocketStatus
     * that the probing thread polls.
     */
    private static final class EchoWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Success is recorded before closing; close code 1000 is the WebSocket normal-closure
            // code.
            mSocketStatus = "socketSuccess";
            webSocket.close(1000, "close");
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // The null guard keeps a late failure from replacing a socketSuccess that is already
            // recorded.
            if (mSocketStatus == null) {
                mSocketStatus = "socketFailed";
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.d("haha", "onClose=====================");
        }
    }
    /**
     * Shared between the probing threads and the listener callbacks; it holds null, socketSuccess
     * or socketFailed.
     */
    private static String mSocketStatus;
    private static BroadcastReceiver mReloadReceiver;
    /**
     * Registers at most one receiver for local SERVER_SEND_BROAD_CAST and js_framework_reload
     * broadcasts; repeated calls do nothing until unregisterReceiver clears the field.
     */
    public static void registerReloadReceiver(Application application) {
        if (mReloadReceiver == null) {
            mReloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PushAutoTrackHelper.onBroadcastReceiver(this,context, intent);
                    // WeexInstanceMgr is reached by reflection: self returns the instance, and
                    // weexDebugReload runs only when that instance is non-null.
                    Object weexInstance = PlatformUtil.invokeMethod("io.dcloud.feature.weex.WeexInstanceMgr", "self", null);
                    if (weexInstance != null) {
                        PlatformUtil.invokeMethod("io.dcloud.feature.weex.WeexInstanceMgr", "weexDebugReload", weexInstance);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("SERVER_SEND_BROAD_CAST");
            intentFilter.addAction("js_framework_reload");
            LocalBroadcastManager.getInstance(application).registerReceiver(mReloadReceiver,intentFilter);
        }
    }

    public static void unregisterReceiver(Context context) {
        if (mReloadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReloadReceiver);
            // Clearing the field lets a later registerReloadReceiver call register again.
            mReloadReceiver = null;
        }
    }
}
