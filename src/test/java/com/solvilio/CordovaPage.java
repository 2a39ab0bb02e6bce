package com.solvilio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ui.AppContextHolder;
import app.ui.BaseActivity;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.open.SQShopConfigModel;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.ui.SinglePageActivity;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A shop page (SinglePageActivity, or another shop screen, with its CordovaFragment) whose script
 * calls plug-ins the way cordova.exec does: through the web view's prompt bridge into
 * PluginManager.exec. Answers are read back as Cordova encodes them for the page. Pages opened here
 * are closed by ShopTestSupport.closeScreens().
 */
public final class CordovaPage {
    private static final String ORIGIN = "file:///android_asset/shopcore/www/pages/item.html";

    public final BaseActivity activity;
    public final CordovaFragment fragment;
    private final CordovaBridge bridge;
    private final int secret;
    private int nextId;

    public static CordovaPage open(String url) {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        SQShopConfigModel config = new SQShopConfigModel(42);
        config.setH5Domain("localhost");
        config.setWxAppId("wx_test_app");
        SQShopApi.registerShopConfig(RuntimeEnvironment.getApplication(), config);
        return open(new Intent(RuntimeEnvironment.getApplication(), SinglePageActivity.class).putExtra("url", url));
    }

    public static CordovaPage open(Intent intent) {
        return new CordovaPage(ShopTestSupport.buildActivity(SinglePageActivity.class, intent).setup().get());
    }

    public CordovaPage(BaseActivity activity) {
        this.activity = activity;
        this.fragment = activity.getCurrentSQShopFragment();
        try {
            Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
            field.setAccessible(true);
            bridge = (CordovaBridge) field.get(fragment.webView.getEngine());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        secret = Integer.parseInt(bridge.promptOnJsPrompt(ORIGIN, "", "gap_init:0"));
    }

    /** cordova.exec(service, action, args): the first answer sent before exec returned, or null. */
    public Answer exec(String service, String action, Object... args) {
        String call = "gap:" + new JSONArray(Arrays.asList(secret, service, action, service + nextId++));
        return first(bridge.promptOnJsPrompt(ORIGIN, new JSONArray(Arrays.asList(args)).toString(), call));
    }

    /** Runs what waits on the main thread, then fetches an answer sent since, as the page polls. */
    public Answer poll() {
        shadowOf(Looper.getMainLooper()).idle();
        return first(bridge.promptOnJsPrompt(ORIGIN, "", "gap_poll:" + secret));
    }

    /** Polls until an answer comes (answers from worker threads), failing after 20 s. */
    public Answer await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        Answer answer;
        while ((answer = poll()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the plug-in");
            }
            Thread.sleep(20);
        }
        return answer;
    }

    private static Answer first(String encoded) {
        List<Answer> answers = new ArrayList<>();
        int pos = 0;
        while (encoded != null && pos < encoded.length()) {
            int space = encoded.indexOf(' ', pos);
            int length = Integer.parseInt(encoded.substring(pos, space));
            String message = encoded.substring(space + 1, space + 1 + length);
            pos = space + 1 + length;
            char kind = message.charAt(0);
            if (kind == 'S' || kind == 'F') {
                int statusEnd = message.indexOf(' ');
                int idEnd = message.indexOf(' ', statusEnd + 1);
                answers.add(new Answer(kind == 'S', Integer.parseInt(message.substring(2, statusEnd)),
                        message.substring(idEnd + 1)));
            }
        }
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** One plug-in result as the page receives it. */
    public static final class Answer {
        public static final int OK = 1;
        public static final int ILLEGAL_ACCESS = 3;
        public static final int INVALID_ACTION = 7;
        public static final int JSON_EXCEPTION = 8;
        public static final int ERROR = 9;

        public final boolean success;
        public final int status;
        private final String payload;

        Answer(boolean success, int status, String payload) {
            this.success = success;
            this.status = status;
            this.payload = payload;
        }

        /** A string / number / boolean payload as text, or null for none; JSON payloads as sent. */
        public String value() {
            char type = payload.isEmpty() ? 'N' : payload.charAt(0);
            switch (type) {
                case 's':
                case 'n':
                    return payload.substring(1);
                case 't':
                    return "true";
                case 'f':
                    return "false";
                case 'N':
                    return null;
                default:
                    return payload;
            }
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(payload);
        }
    }
}
