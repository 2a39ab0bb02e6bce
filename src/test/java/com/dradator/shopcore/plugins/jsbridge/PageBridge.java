package com.dradator.shopcore.plugins.jsbridge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ui.BaseActivity;

import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.ui.SinglePageActivity;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A shop page in a SinglePageActivity (or another shop screen), calling native code the way the page's cordova.exec does:
 * through the prompt bridge of the fragment's Cordova web view, into its PluginManager.exec.
 * Answers come back encoded as Cordova sends them to the page.
 */
final class PageBridge {
    static final String ORIGIN = "file:///android_asset/shopcore/www/pages/item.html";

    final BaseActivity activity;
    final CordovaFragment fragment;
    private final CordovaBridge bridge;
    private final int secret;
    private int nextId;

    static PageBridge open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePageActivity.class)
                .putExtra("url", url);
        return new PageBridge(Robolectric.buildActivity(SinglePageActivity.class, intent).setup().get());
    }

    PageBridge(BaseActivity activity) {
        this.activity = activity;
        this.fragment = activity.getCurrentSQShopFragment();
        try {
            Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
            field.setAccessible(true);
            bridge = (CordovaBridge) field.get(fragment.webView.getEngine());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // what cordova.js does on start: pick the polling bridge mode and get the bridge secret
        secret = Integer.parseInt(bridge.promptOnJsPrompt(ORIGIN, "", "gap_init:0"));
    }

    /** cordova.exec(service, action, args); returns what answered before exec returned, or null. */
    Answer exec(String service, String action, Object... args) {
        String callbackId = service + nextId++;
        String call = "gap:" + new JSONArray(Arrays.asList(secret, service, action, callbackId));
        List<Answer> answers = Answer.decode(bridge.promptOnJsPrompt(ORIGIN, new JSONArray(Arrays.asList(args)).toString(), call));
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** Runs what is posted to the main thread, then fetches answers sent later, as the page polls. */
    Answer poll() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Answer> answers = Answer.decode(bridge.promptOnJsPrompt(ORIGIN, "", "gap_poll:" + secret));
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** One plugin result as the page receives it. */
    static final class Answer {
        static final int OK = 1;
        static final int INVALID_ACTION = 7;
        static final int JSON_EXCEPTION = 8;
        static final int ERROR = 9;

        final boolean success;
        final int status;
        final String payload;

        Answer(boolean success, int status, String payload) {
            this.success = success;
            this.status = status;
            this.payload = payload;
        }

        /** The payload as the page's callback gets it: JSON text, or a string / number / boolean. */
        String value() {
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

        JSONObject json() throws JSONException {
            return new JSONObject(payload);
        }

        static List<Answer> decode(String encoded) {
            List<Answer> answers = new ArrayList<>();
            int pos = 0;
            while (encoded != null && pos < encoded.length()) {
                int space = encoded.indexOf(' ', pos);
                int length = Integer.parseInt(encoded.substring(pos, space));
                String message = encoded.substring(space + 1, space + 1 + length);
                pos = space + 1 + length;
                if (message.charAt(0) != 'S' && message.charAt(0) != 'F') {
                    continue; // JavaScript to run, not a plugin result
                }
                int statusEnd = message.indexOf(' ');
                int idEnd = message.indexOf(' ', statusEnd + 1);
                answers.add(new Answer(message.charAt(0) == 'S',
                        Integer.parseInt(message.substring(2, statusEnd)), message.substring(idEnd + 1)));
            }
            return answers;
        }
    }
}
