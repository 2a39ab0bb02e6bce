/*
 * Builds the intent WeChat would send. A SendAuth response is bundled into MMessageActV2 arguments
 * aimed at WXEntryActivity and sent from a context that reports the WeChat package, and the WeChat
 * token extra is then added. The screen is created with that intent and must finish at once and
 * log the response it handled.
 */
package com.garmeren.app.mobile.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** WeChat starts the callback screen with its answer; the screen hands it to the WeChat API and closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void handlesWeChatsAnswerAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        // A successful sign-in answer: errCode 0 with code "c1".
        resp.errCode = 0;
        resp.code = "c1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The target package and class name this app's WXEntryActivity, so the composed intent is
        // addressed to that screen.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        // WeChat composes the intent (it is the sender) and marks it with its token
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The started intent is read back from the application's shadow and given the token extra
        // before it is delivered to the screen.
        Intent fromWeChat = shadowOf(app).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);

        // Only create() is run, so the screen is expected to finish during create.
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create().get();
        assertTrue(screen.isFinishing());
        // The logged type is 1, the command type of a SendAuth response, and errCode 0 comes from
        // the response built above.
        assertEquals("onResp type=1 errCode=0", ShadowLog.getLogsForTag("AbsWXCallbackActivity").get(0).msg);
    }
}
