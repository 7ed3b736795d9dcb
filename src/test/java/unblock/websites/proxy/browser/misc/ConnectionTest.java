/*
 * Tests the start-up connection against a local ConfigServer. Hosts come from the Utils.hostTable
 * entries, a config is fetched from one of them, and then the local tunnel starts and the JVM
 * proxy properties are set. Utils, ProxyManager, preferences and system properties hold static
 * state shared by every test, so reset clears them before and after each test. Dialogs titled
 * "Connection", "TRY AGAIN" and "INFO" report a lost network, total failure and required updates,
 * and dialog waits for one not yet seen. waitFor, tunnelUp, start, click and https are reused by
 * TunnelTest.
 */
package unblock.websites.proxy.browser.misc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import configserver.ConfigServer;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import unblock.websites.proxy.browser.browser.activity.BrowserActivity;
import unblock.websites.proxy.browser.tunnel.ProxyManager;
import unblock.websites.proxy.browser.utils.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    static final String DEAD = "https://localhost:1/";
    final ConfigServer server = new ConfigServer();
    /**
     * Fully qualified because the imported ProxyManager is the tunnel package's class; this one
     * holds the ad type and retry delay read back in the tests.
     */
    final unblock.websites.proxy.browser.proxy.ProxyManager manager = new unblock.websites.proxy.browser.proxy.ProxyManager();
    final List<Object> results = new ArrayList<>();
    /**
     * Remembers the last dialog returned by dialog, so the next call waits for a different object
     * even when the title repeats.
     */
    AlertDialog shown;

    @Before
    public void setUp() throws Exception {
        reset(server);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        reset(null);
    }

    // Clears static state; starts config, if any, as the app's host table
    public static void reset(ConfigServer config) throws Exception {
        Utils.active = false;
        Utils.hostList = new ArrayList<>();
        Utils.certificateList = new ArrayList<>();
        ProxyManager.stop();
        AppGlobals.getPreferences().edit().clear().commit();
        // Removes http and https proxyHost and proxyPort, so a tunnel from an earlier test cannot
        // route this test's connections or satisfy tunnelUp.
        System.getProperties().keySet().removeIf(key -> key.toString().matches("https?\\.proxy(Host|Port)"));
        if (config != null) {
            // Port 0 asks the OS for a free port; after start, config.port holds the bound port
            // that the host-table URL is built from.
            config.port = 0;
            config.start();
            Utils.hostTable = new String[]{"https://localhost:" + config.port + "/hosts"};
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 rounds of 5 ms (about 10 s), idling the main looper each round so callbacks
        // posted to it run while background work proceeds.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static boolean tunnelUp() {
        // Requires both a running tunnel and the http.proxyPort property, so the check passes only
        // once the app has pointed its traffic at the tunnel.
        return ProxyManager.isRunning() && System.getProperty("http.proxyPort") != null;
    }

    AlertDialog dialog(String title) throws InterruptedException {
        // Comparing with shown by identity means a repeated title counts only when a different
        // dialog object has appeared.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != shown
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return shown = ShadowAlertDialog.getLatestAlertDialog();
    }

    public static BrowserActivity start() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void assertMarketAndExit(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Accepting an update opens the market URI for this package and finishes the activity.
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectsWhenNetworkReturns() throws Exception {
        // The config server hands out these values; the assertions below read them back from the
        // tunnel and from manager.
        server.proxyHost = "127.0.0.1";
        server.adType = "R";
        server.adRetryDelay = 7;
        // DEAD points at port 1 on localhost, so the first table entry fails and the server's
        // entry is tried next.
        Utils.hostTable = new String[]{DEAD, Utils.hostTable[0]};
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the activity shows the Connection dialog instead of reaching any
        // host.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BrowserActivity activity = start();
        assertEquals("Please check your internet connection!", shadowOf(dialog("Connection")).getMessage().toString());

        // Back online: the dead entry is skipped, the next one's host list gives the config
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(ConnectionTest::tunnelUp);
        assertEquals("127.0.0.1", ProxyManager.remoteHost);
        assertEquals(18444, ProxyManager.remotePort);
        assertEquals("R", manager.getAdType());
        assertEquals(7, manager.getAdRetryDelay());

        // With the tunnel running a network change connects no more
        Object tunnel = ProxyManager.getInstance();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Waiting for Utils.active to drop ensures that whatever the second broadcast began has
        // ended before the tunnel instance is compared with the one captured above.
        waitFor(() -> !Utils.active);
        assertSame(tunnel, ProxyManager.getInstance());
    }

    @Test
    public void updateDialogs() throws Exception {
        // A forced update leaves only the way to the store. Without force the positive button
        // still goes to the store, while the negative one lets the connection continue to a
        // running tunnel.
        server.updateRequired = true;
        server.forceUpdate = true;
        BrowserActivity activity = start();
        assertTrue(shadowOf(dialog("INFO")).getMessage().toString().endsWith("to continue..."));
        click(shown, AlertDialog.BUTTON_POSITIVE);
        assertMarketAndExit(activity);

        server.forceUpdate = false;
        activity = start();
        click(dialog("INFO"), AlertDialog.BUTTON_POSITIVE);
        assertMarketAndExit(activity);
        activity = start();
        click(dialog("INFO"), AlertDialog.BUTTON_NEGATIVE);
        waitFor(ConnectionTest::tunnelUp);
    }

    @Test
    public void allFailingAsksToTryAgain() throws Exception {
        server.proxyHost = null; // the config request fails
        BrowserActivity activity = start();
        dialog("TRY AGAIN");
        // Every host failed, so no host list is kept.
        assertTrue(Utils.hostList.isEmpty());
        // The negative button finishes the activity, yet the same dialog's positive button still
        // retries; once the server has a host, that retry brings the tunnel up.
        click(shown, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        server.proxyHost = "localhost";
        click(shown, AlertDialog.BUTTON_POSITIVE);
        waitFor(ConnectionTest::tunnelUp);
    }

    // An HTTPS server with the config server's certificate
    public static MockWebServer https(ConfigServer config) throws Exception {
        // Opens the config server's keystore with its password through a PKIX KeyManagerFactory.
        // The false passed to useHttps keeps the mock server from acting as a tunnelling proxy.
        char[] password = config.keystorePassword.toCharArray();
        KeyManagerFactory factory = KeyManagerFactory.getInstance("PKIX");
        factory.init(KeyStore.getInstance(new File(config.keystorePath), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the JSSE defaults; only the server's own
        // key material matters here.
        tls.init(factory.getKeyManagers(), null, null);
        MockWebServer web = new MockWebServer();
        web.useHttps(tls.getSocketFactory(), false);
        return web;
    }

    @Test
    public void retryCallbackWalksHostsThenAsks() throws Exception {
        // An HTTPS host that first never answers, then answers with an empty body
        MockWebServer empty = https(server);
        // NO_RESPONSE keeps the first connection open without replying, and the 11 s sleep below
        // gives that attempt time to run out before the next host answers empty.
        empty.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        empty.enqueue(new MockResponse());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] ca = Files.readAllBytes(new File(server.certificatePath).toPath());
        Utils.hostTable = new String[]{Utils.hostTable[0], DEAD};
        // Two hosts point at the mock server, each trusted with the config server's certificate,
        // followed by the real config endpoint. connectCounted starts at index 0 and must get past
        // both bad hosts before a result is added.
        Utils.hostList = List.of(empty.url("/").toString(), empty.url("/").toString(), "https://localhost:" + server.port + "/config");
        Utils.certificateList = List.of(ca, ca, ca);
        Utils.connectCounted(activity, results::add, false, 0, manager);
        Thread.sleep(11000);
        waitFor(() -> !results.isEmpty());
        empty.shutdown();

        // Last hostTable entry asks; a lost network asks and Retry starts at entry 0
        Utils.hostList = new ArrayList<>();
        // Index 1 is the last hostTable entry, so a failed result shows TRY AGAIN. A true argument
        // shows Connection instead, and its Retry starts again at entry 0 and adds the second
        // result.
        new ConnectionRetryCallback(1, activity, results::add, false, manager).onResult(false);
        dialog("TRY AGAIN");
        new ConnectionRetryCallback(1, activity, results::add, false, manager).onResult(true);
        click(dialog("Connection"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> results.size() == 2);
    }

    @Test
    public void responseFailuresFailTheAttempt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A zero status, a status-1 reply carrying only a port, and unparsable text each report
        // false to the callback, one per call.
        ResponseHandler handler = new ResponseHandler(activity, results::add, false, manager, results::add, 0);
        handler.onResult("{\"status\":0,\"message\":\"Busy\"}");
        handler.onResult("{\"status\":1,\"port\":18444}");
        handler.onResult("not json");
        assertEquals(List.of(false, false, false), results);
    }
}
