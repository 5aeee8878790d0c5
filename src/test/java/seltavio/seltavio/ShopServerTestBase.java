package seltavio.seltavio;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.data.AppData;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.FilterSearchList;
import seltavio.seltavio.data.FilterSearchListTemp;
import seltavio.seltavio.data.PaymentData;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.RestaurantSearch;
import seltavio.seltavio.data.Transaction;
import seltavio.seltavio.fragments.RestaurantDetailFragment;
import seltavio.seltavio.fragments.SearchFragment;
import seltavio.seltavio.fragments.VoucherDetailFragment;
import shop.ShopServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement shop server on a free port of 127.0.0.1 for each test, points the app
 * at it, and clears the app's shared state that Robolectric keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopServerTestBase {
    protected ShopServer server;
    protected Context context;
    /** The MainActivity that launchApp opened. */
    protected ActivityController<MainActivity> app;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("seltavio.api.url", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        Api.sessionId = null;
        Api.sessionIdTransaction = null;
        Api.homeData = null;
        CartMenu.resetInstance();
        Transaction.resetInstance();
        Restaurant.instance = null;
        RestaurantSearch.instance = null;
        PaymentData.instance = null;
        FilterSearchList.instance = null;
        FilterSearchListTemp.instance = null;
        SearchFragment.instance = null;
        RestaurantDetailFragment.restaurantDetailFragmentHashMap = null;
        VoucherDetailFragment.voucherDetailFragmentHashMap = null;
        Field appData = AppData.class.getDeclaredField("instance");
        appData.setAccessible(true);
        appData.set(null, null);
        Field searchLabel = SearchFragment.class.getDeclaredField("location_name");
        searchLabel.setAccessible(true);
        searchLabel.set(null, "  Surabaya");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where the app's answers arrive, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Opens the app from its launcher, as a user does, and returns the screen it goes on to. */
    protected MainActivity launchApp() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the launcher started nothing", next);
        app = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return app.get();
    }

    /** The replacement server's lock: while it is held, the server answers nothing. */
    protected Object serverLock() throws Exception {
        Field lock = ShopServer.class.getDeclaredField("lock");
        lock.setAccessible(true);
        return lock.get(server);
    }

    /** The running threads of Volley request queues. */
    protected static int requestThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    /** Runs one service of the app's Api with the given data, as its screens do. */
    protected Api run(String service, String... keysAndValues) throws ApiException {
        HashMap<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Api api = new Api(context, service);
        api.setData(data);
        api.execute();
        return api;
    }
}
