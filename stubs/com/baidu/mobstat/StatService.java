// Stand-in for Baidu mobstat's StatService (not served by any registry). It keeps the app key,
// channel and session settings, and records each page and event call as one log line under the tag
// "StatService" (where the real SDK would queue it for upload); onEventEnd reports the time since
// the matching onEventStart. Nothing is sent anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static String appKey;
    private static String channel;
    private static int sessionTimeOut;
    private static int logSenderDelayed;
    private static boolean debugOn;
    private static boolean started;
    private static final Map<String, Long> eventStarts = new HashMap<>();

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppChannel(Context context, String appChannel, boolean saveChannel) {
        channel = appChannel;
    }

    public static void setSessionTimeOut(int seconds) {
        sessionTimeOut = seconds;
    }

    public static void setLogSenderDelayed(int seconds) {
        logSenderDelayed = seconds;
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    /**
     * This stub only logs the flag, while Baidu's StatService.setOn turns on collection of the
     * exception logs it names; here no crash is ever caught or recorded.
     */
    public static void setOn(Context context, int exceptionLog) {
        record("setOn " + exceptionLog);
    }

    public static void start(Context context) {
        started = true;
        record("start appKey=" + appKey + " channel=" + channel + " session=" + sessionTimeOut + "s delay=" + logSenderDelayed + "s");
    }

    public static void onPageStart(Context context, String pageName) {
        record("onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        record("onEvent " + eventId + " " + label + " x" + acc + " " + attributes);
    }

    public static void onEventStart(Context context, String eventId, String label) {
        eventStarts.put(eventId + "\n" + label, SystemClock.elapsedRealtime());
        record("onEventStart " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        Long start = eventStarts.remove(eventId + "\n" + label);
        if (start == null) {
            record("onEventEnd " + eventId + " " + label + " without onEventStart");
            return;
        }
        record("onEventDuration " + eventId + " " + label + " " + (SystemClock.elapsedRealtime() - start) + "ms");
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
        record("onEventDuration " + eventId + " " + label + " " + milliseconds + "ms");
    }

    private static void record(String line) {
        if (!started && !line.startsWith("start") && !line.startsWith("setOn")) {
            line = line + " (before start)";
        }
        if (debugOn) {
            Log.d(TAG, line);
        } else {
            Log.v(TAG, line);
        }
    }
}
