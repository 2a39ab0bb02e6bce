package com.dradator.shopcore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import api.CloudLoginRequest;

import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.open.SQShopConfigModel;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.utils.PagePaths;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Starts the shop-server stand-in once, trusts its certificate and registers the shop against it
 * as a host app does.
 */
public final class ShopTestSupport {
    public static final int MCH_ID = 42;
    private static ShopServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static synchronized ShopServer server() {
        if (server == null) {
            try {
                server = new ShopServer(new File("stubs/shopserver"));
                server.start(0);
            } catch (Exception e) {
                throw new IllegalStateException("shop server stand-in did not start", e);
            }
            server.trustInThisProcess();
        }
        return server;
    }

    public static SQShopConfigModel config() {
        SQShopConfigModel model = new SQShopConfigModel(MCH_ID);
        model.setH5Domain(server().h5Domain());
        model.setWxAppId("wx-test-app");
        model.setUrlScheme("shoptest");
        model.setMemberMode(true);
        return model;
    }

    /** registerShop as a host calls it, with the h5 domain pointing at the stand-in. */
    public static void register() throws Exception {
        SQShopConfigModel config = config();
        // The SDK fixes its page base and API client at the first registration in the process: a test before may have
        // used another domain (or run before the stand-in was trusted), so both start afresh
        PagePaths.INSTANCE.setApiBaseUrl("https://" + server().h5Domain() + "/");
        CloudLoginRequest.getInstance().initClient();
        CloudLoginRequest.getInstance().apiService = null;
        SQShopApi.registerShop(RuntimeEnvironment.getApplication(), config, 1);
    }

    /** Robolectric.buildActivity, for a screen that closeScreens() closes once the test is done. */
    public static <T extends Activity> ActivityController<T> buildActivity(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        return controller;
    }

    /** Pauses, stops and destroys the screens built since, so that none stays registered on EventBus. */
    public static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Runs the main looper until condition holds (answers arrive on it), failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static int countRequests(String path) {
        int count = 0;
        for (ShopServer.Received r : server().received()) {
            if (r.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** The codes of the MessageEvents posted while registered on EventBus. */
    public static final class EventLog {
        public final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            codes.add(event.code);
        }
    }
}
