/*
 * Exercises the Alipay plug-in on a shop page that is opened before each test and closed after it.
 * Calls go through page.exec with the plug-in name and an action. A null return means there is no
 * immediate answer, and the deferred answer is read with poll or await. The last test checks the
 * result parsers and SignUtils directly, without the page.
 */
package com.solvilio.cordova.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.Base64;

import com.dradator.shopcore.ShopTestSupport;
import com.solvilio.CordovaPage;
import com.solvilio.CordovaPage.Answer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The Alipay plug-in on a shop page, over the served Alipay SDK. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
    private CordovaPage page;

    @Before
    public void open() {
        page = CordovaPage.open("item.html");
    }

    @After
    public void close() {
        ShopTestSupport.closeScreens();
    }

    @Test
    public void checkReportsWhetherAlipayIsInstalled() {
        // check does not answer at once. With no matching package installed, its later answer is
        // "false".
        assertNull(page.exec("Alipay", "check"));
        assertEquals("false", page.poll().value());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Registering a package under the name com.eg.android.AlipayGphone in the shadow package
        // manager is enough for the next check to answer "true".
        shadowOf(page.activity.getPackageManager()).installPackage(alipay);
        page.exec("Alipay", "check");
        assertEquals("true", page.poll().value());
    }

    @Test
    public void payAnswersTheSdkStatusAsAnErrorWhenNotPaid() throws Exception {
        // pay hands the order string to the SDK and answers nothing at once; await then waits for
        // the SDK's deferred answer.
        assertNull(page.exec("Alipay", "pay", "app_id=1&biz_content={}"));

        Answer answer = page.await();
        assertFalse(answer.success);
        // the SDK answers a result status other than 9000 (paid) here
        assertFalse(answer.value().isEmpty());
        assertFalse("9000".equals(answer.value()));
    }

    @Test
    public void getSDKVersionAnswersTheSdkVersion() {
        Answer answer = page.exec("Alipay", "getSDKVersion");
        assertTrue(answer.success);
        assertEquals(new com.alipay.sdk.app.PayTask(page.activity).getVersion(), answer.value());
    }

    @Test
    public void authWithoutAPrivateKeyAnswersAnError() {
        Answer answer = page.exec("Alipay", "auth");
        assertFalse(answer.success);
    }

    @Test
    public void authResultAndSignatureFollowAlipaysFormats() throws Exception {
        // The raw result wraps each field in braces. AuthResult pulls resultStatus and the fields
        // inside result, here auth_code A1, result_code 200 and alipay_open_id O2.
        AuthResult ok = new AuthResult("resultStatus={9000};memo={};result={success=\"true\"&auth_code=\"A1\""
                + "&result_code=\"200\"&alipay_open_id=\"O2\"&user_id=\"2088\"}");
        assertEquals("9000", ok.getResultStatus());
        assertEquals("200", ok.getResultCode());
        assertEquals("A1", ok.getAuthCode());
        assertEquals("O2", ok.getAlipayOpenId());
        assertEquals("6001", new Result("resultStatus={6001};memo={用户取消};result={}").resultStatus);

        // A fresh 1024-bit RSA pair: SignUtils gets the private key as Base64 PKCS#8 with no line
        // breaks, and the public half checks that the answer is a SHA1withRSA signature over the
        // UTF-8 bytes of the same text.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String key = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
        String sign = SignUtils.sign("apiname=\"x\"", key);
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update("apiname=\"x\"".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
    }
}
