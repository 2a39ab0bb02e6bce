/*
 * Runs a host app end to end as a single Robolectric test. It starts a local ShopServer from a
 * folder, registers the shop configuration and listeners with SQShopApi, signs the user in by SSO
 * and sets the host store. It then asks SQShopApi for the tab shell, a product page, a pay page
 * and the facade storefront, opening each requested activity itself and printing the page each
 * loaded. It saves the tab screen as a PNG, calls one NativeUtils method through a UniSDKInstance,
 * and stops the server. Each setting comes from host.properties unless a system property
 * example.KEY overrides it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.dradator.shopcore.open.SQShopConfigModel;
import com.dradator.shopcore.open.SQSsoModel;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.ui.TabActivity;
import com.dradator.shopcore.view.TabItemView;
import com.drarenex.uniapp.nativeUtils.NativeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.uniapp.UniSDKInstance;
import shopserver.ShopServer;

/**
 * An example host app, run under Robolectric (Android's host here): it starts the shop-server stand-in, does what a
 * host app does with SQShopApi, opens the shop's screens and prints what each shows, then does the uni-app runtime's
 * part for one module. Settings: example/host.properties, each overridable as -Dexample.KEY=VALUE.
 * Run: mvn -B -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS serves the stand-in and trusts it
public class ExampleHost {
    /**
     * Filled from the host.properties resource at the start of run and read only through setting.
     */
    private final Properties settings = new Properties();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The resource is resolved next to this class, in the example package, and load needs it
        // to exist.
        try (InputStream in = ExampleHost.class.getResourceAsStream("host.properties")) {
            settings.load(in);
        }
        ShopServer server = new ShopServer(new File(setting("server.folder")));
        server.start(Integer.parseInt(setting("server.port")));
        server.trustInThisProcess();
        say("shop server stand-in at " + server.baseUrl());

        // The merchant id setting must parse as an int; the H5 domain points the shop pages at the
        // local server.
        SQShopConfigModel config = new SQShopConfigModel(Integer.parseInt(setting("mchId")));
        config.setH5Domain(server.h5Domain());
        config.setWxAppId(setting("wxAppId"));
        SQShopApi.registerShopConfig(app, config);
        SQShopApi.addHomeListener(context -> say("host: home listener called"))
                .addLoginListener(context -> say("host: login listener called"))
                .addPayResultListener((context, code, orderId) -> say("host: pay result " + code + " for " + orderId));

        SQSsoModel sso = new SQSsoModel();
        sso.setUserUUID(setting("userId"));
        sso.setNickname(setting("nickname"));
        // The current time in milliseconds, as a decimal string.
        sso.setSignTimestamp(String.valueOf(System.currentTimeMillis()));
        sso.setSign("example");
        List<String> ssoAnswer = new ArrayList<>();
        // The SSO answer arrives through the callback, so the code waits until the callback has
        // added its code and message, and only then reads isLogin.
        SQShopApi.sso(sso, true, (code, msg) -> ssoAnswer.add(code + " " + msg));
        waitFor(() -> !ssoAnswer.isEmpty());
        say("sso: " + ssoAnswer.get(0) + "; isLogin = " + SQShopApi.isLogin());
        SQShopApi.setHostStore(setting("storeId"), setting("storeName"));

        // SQShopApi only records a request to start an activity; open takes that intent from the
        // shadow application and builds the activity.
        SQShopApi.pushPageTabs(app);
        TabActivity tabs = open(TabActivity.class);
        StringBuilder titles = new StringBuilder();
        // Each tab's title is read from its TabItemView custom view, and the titles are joined
        // with commas.
        for (int i = 0; i < tabs.tabLayout.getTabCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(((TabItemView) tabs.tabLayout.getTabAt(i).getCustomView()).titleView.getText());
        }
        say("tab shell: tabs [" + titles + "], page " + url(tabs.getCurrentSQShopFragment()));
        savePng(tabs, new File(setting("png")));

        SQShopApi.pushPageProduct(app, setting("productId"));
        SinglePageActivity product = open(SinglePageActivity.class);
        say("product page: title bar " + (product.fragment.titleBar != null ? "shown" : "none") + ", page " + url(product.fragment));

        SQShopApi.pushPagePay(app, setting("orderId"), setting("userId"));
        SinglePageActivity pay = open(SinglePageActivity.class);
        say("pay page: title bar " + (pay.fragment.titleBar != null ? "shown" : "none") + ", page " + url(pay.fragment));

        List<Class<?>> facade = new ArrayList<>();
        // The facade class arrives through a callback, and waitFor idles the main looper between
        // checks until it has been handed over.
        SQShopApi.loadFacade(facade::add);
        waitFor(() -> !facade.isEmpty());
        // No SQShopApi call starts the facade, so it is started through the application here,
        // which records the intent that open then takes.
        app.startActivity(new Intent(app, facade.get(0)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SinglePageActivity front = open(facade.get(0).asSubclass(SinglePageActivity.class));
        say("storefront: page " + url(front.fragment));

        // The pay activity serves as the uni-app runtime's context. The module's answer comes back
        // through the callback and is printed.
        UniSDKInstance runtime = new UniSDKInstance(pay);
        NativeUtils module = runtime.createModule(NativeUtils.class);
        runtime.callModuleMethod(module, "getNativeDeviceId", new JSONArray(), data -> say("uni-app NativeUtils.getNativeDeviceId: " + data));
        server.stop();
    }

    /**
     * A system property example.KEY wins; otherwise the properties value is used, or null if
     * neither has the key.
     */
    private String setting(String key) {
        return System.getProperty("example." + key, settings.getProperty(key));
    }

    /** Starts the activity that the last SQShopApi call asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Class<T> expected) {
        // The cast assumes the next started intent is for an activity of type expected. Idling the
        // main looper after setup lets posted work such as page loads run before the caller looks
        // at the activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        T activity = (T) Robolectric.buildActivity((Class<T>) expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        say("opened " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        return activity;
    }

    /**
     * Idles the main looper first so a pending load has reached the WebView, then answers the URL
     * it last loaded.
     */
    private static String url(CordovaFragment fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) fragment.webView.getView()).getLastLoadedUrl();
    }

    private static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // measure and layout give the decor view exactly 1080 by 1920 pixels, matching the bitmap
        // it is drawn into, with the class's native graphics mode doing the drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the output folder if it is missing; the png setting must name a file inside a
        // folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("saved the tab screen as " + file.getPath());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks the condition every 20 ms for up to 20 seconds, idling the main looper on each
        // pass so callbacks posted to it can run. After the deadline it throws.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer from the shop server stand-in");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each printed line carries the "[example]" prefix so it can be picked out of the test output.
     */
    private static void say(String line) {
        System.out.println("[example] " + line);
    }
}
