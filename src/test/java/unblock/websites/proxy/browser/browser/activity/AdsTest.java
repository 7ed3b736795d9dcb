package unblock.websites.proxy.browser.browser.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import configserver.ConfigServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.misc.Utils;
import unblock.websites.proxy.browser.proxy.ProxyManager;
import unblock.websites.proxy.browser.utils.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final ConfigServer server = new ConfigServer();
    private BrowserActivity a;
    private ProxyManager pm;

    @Before
    @After
    public void reset() {
        server.stop();
        unblock.websites.proxy.browser.tunnel.ProxyManager.stop();
        for (String p : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(p);
        }
        Utils.active = false;
        Utils.hostList = new ArrayList<>();
        Utils.certificateList = new ArrayList<>();
    }

    // Starts the app with the given ad type and waits until the tunnel runs with its settings.
    private void start(String adType) throws Exception {
        AppGlobals.getPreferences().edit().clear().commit();
        server.port = 0;
        server.adType = adType;
        server.rewardDuration = 600;
        server.interstitialRewardDuration = 300;
        server.adRetryDelay = 2;
        server.start();
        Utils.hostTable = new String[]{"https://localhost:" + server.port + "/hosts"};
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        pm = a.getProxyManager();
        for (int i = 0; i < 200 && System.getProperty("http.proxyPort") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(adType, pm.getAdType());
        assertEquals(2, pm.getAdRetryDelay());
    }

    private void type(String text) {
        TextView search = (TextView) a.findViewById(R.id.search);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private String url() {
        return shadowOf(a.getTabsManager().currentTab()).getLastLoadedUrl();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    @Test
    public void interstitialShowsThenClosingLoadsUrl() throws Exception {
        start("I");
        type("http://localhost/a");
        assertNotEquals("http://localhost/a", url());
        ShadowLooper.idleMainLooper();
        assertEquals("http://localhost/a", url());
        assertEquals(1, pm.getAdOpenedCount());
        assertEquals(1, pm.getAdClosedCount());
    }

    @Test
    public void rewardedGivesAdFreeTime() throws Exception {
        start("R");
        type("http://localhost/a");
        assertEquals("http://localhost/a", url());
        ShadowLooper.idleMainLooper();
        assertEquals(now() + 600, pm.getAdFreeUntil(), 1);
        assertEquals(1, pm.getAdClosedCount());
        type("http://localhost/b");
        assertEquals("http://localhost/b", url());
        ShadowLooper.idleMainLooper();
        assertEquals(1, pm.getAdOpenedCount());
        assertTrue(BrowserActivity.getInterstitialAd(a).isLoaded());
    }

    @Test
    public void failedAdIsAskedForAgainAfterRetryTime() throws Exception {
        start("I");
        InterstitialAd ad = new InterstitialAd(a);
        AdEventListener listener = new AdEventListener(a);
        ad.setAdListener(listener);
        Field field = BrowserActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        field.set(a, ad);
        listener.onAdFailedToLoad(3);
        type("http://localhost/a");
        assertEquals("http://localhost/a", url());
        ShadowLooper.idleMainLooper();
        assertFalse(ad.isLoaded());
        Thread.sleep(2100);
        type("http://localhost/b");
        assertEquals("http://localhost/b", url());
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isLoaded());
    }

    @Test
    public void clickGivesAdFreeTimeByAdType() throws Exception {
        start("I");
        AdEventListener listener = new AdEventListener(a);
        listener.onAdClicked();
        assertEquals(now() + 300, pm.getAdFreeUntil(), 1);
        pm.setAdType("R");
        listener.onAdClicked();
        assertEquals(now() + 600, pm.getAdFreeUntil(), 1);
    }
}
