/*
 * Checks that a storefront request sent by SQShopApi.loadFacade carries the signing, device and
 * host-app headers. After registering, it counts the getshopfrontconfig requests the shared
 * ShopServer has already recorded. It then triggers a new request and runs the main looper until
 * the count grows. Finally it inspects the headers of the first new request. The baseline count
 * matters because the server keeps every request from earlier tests in the same process.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.open.api.SQShopApi;
import com.sun.net.httpserver.Headers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
// The JDK's own TLS serves the stand-in and trusts it through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignedHeadersTest {

    /**
     * Collects the headers of every getshopfrontconfig request recorded so far, in arrival order,
     * so the index equal to the earlier count is the first request of this test.
     */
    private List<Headers> frontRequests() {
        List<Headers> list = new ArrayList<>();
        for (ShopServer.Received r : ShopTestSupport.server().received()) {
            if (r.path.equals("api/social/getshopfrontconfig")) {
                list.add(r.headers);
            }
        }
        return list;
    }

    @Test
    public void everyRequestCarriesTheSignedHeaders() throws Exception {
        ShopTestSupport.register();
        int before = frontRequests().size();
        SQShopApi.loadFacade(cls -> { });
        ShopTestSupport.waitFor("the request", () -> frontRequests().size() > before);
        // The baseline is used as the index: with 3 earlier requests, before is 3 and the new
        // request sits at index 3.
        Headers first = frontRequests().get(before);

        assertEquals("appsqbuyer_" + ShopTestSupport.MCH_ID, first.getFirst("app-key"));
        assertEquals("1.0.0", first.getFirst("accept-version"));
        // Thirteen digits fit a millisecond epoch timestamp, and the sign must be exactly 32
        // lower-case hex digits.
        assertTrue(first.getFirst("timestamp").matches("\\d{13}"));
        assertTrue(first.getFirst("sign").matches("[0-9a-f]{32}"));
        assertTrue(first.getFirst("deviceid").length() > 0);
        // The device id must be non-empty and repeated unchanged in cookieid.
        assertEquals(first.getFirst("deviceid"), first.getFirst("cookieid"));
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(packageName, first.getFirst("hostAppId"));
        String ymtPars = first.getFirst("ymt-pars");
        assertTrue(ymtPars, ymtPars.contains("mchId=" + ShopTestSupport.MCH_ID));
        assertTrue(ymtPars, ymtPars.contains("client=android"));
        assertTrue(ymtPars, ymtPars.contains("hostAppId=" + packageName));
        assertTrue(first.getFirst("User-Agent").startsWith("01Android"));
    }
}
