/*
 * Checks the ad flow end to end under Robolectric against a local ConfigServer whose reply sets
 * the ad type and durations. Each test starts the app through ConnectionTest, waits for the tunnel
 * and confirms that the server's settings were stored. It then types urls into the search box and
 * inspects the current tab's last loaded url, the stored ad counters and the ad-free time. reset
 * runs before and after every test, so no server or connection state carries over.
 */
package unblock.websites.proxy.browser.browser.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import configserver.ConfigServer;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.misc.ConnectionTest;
import unblock.websites.proxy.browser.proxy.ProxyManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final ConfigServer server = new ConfigServer();
    private BrowserActivity a;
    private ProxyManager pm;

    @Before
    @After
    public void reset() throws Exception {
        server.stop();
        ConnectionTest.reset(null);
    }

    // Starts the app with the given ad type and waits until the tunnel runs with its settings.
    private void start(String adType) throws Exception {
        // 600 and 300 differ from the defaults and from each other, so the click test can tell
        // which one was applied; a 2 s retry delay keeps the retry test short.
        server.adType = adType;
        server.rewardDuration = 600;
        server.interstitialRewardDuration = 300;
        server.adRetryDelay = 2;
        ConnectionTest.reset(server);
        a = ConnectionTest.start();
        pm = a.getProxyManager();
        ConnectionTest.waitFor(ConnectionTest::tunnelUp);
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

    /**
     * Whole epoch seconds, the unit ProxyManager stores times in.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    @Test
    public void interstitialShowsThenClosingLoadsUrl() throws Exception {
        start("I");
        type("http://localhost/a");
        // With an interstitial pending, the url is not loaded at once; after the looper is idled,
        // the ad has opened and closed and the load has happened.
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
        // Allows one second of drift between the grant and now().
        assertEquals(now() + 600, pm.getAdFreeUntil(), 1);
        assertEquals(1, pm.getAdClosedCount());
        type("http://localhost/b");
        assertEquals("http://localhost/b", url());
        ShadowLooper.idleMainLooper();
        assertEquals(1, pm.getAdOpenedCount());
        // The opened count stays 1 across the second url, so no ad showed during the ad-free time,
        // yet an interstitial is kept loaded.
        assertTrue(BrowserActivity.getInterstitialAd(a).isLoaded());
    }

    @Test
    public void failedAdIsAskedForAgainAfterRetryTime() throws Exception {
        start("I");
        InterstitialAd ad = new InterstitialAd(a);
        AdEventListener listener = new AdEventListener(a);
        ad.setAdListener(listener);
        // Reflection replaces the activity's private interstitialAd with one whose listener the
        // test drives directly.
        Field field = BrowserActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        field.set(a, ad);
        listener.onAdFailedToLoad(3);
        type("http://localhost/a");
        assertEquals("http://localhost/a", url());
        ShadowLooper.idleMainLooper();
        assertFalse(ad.isLoaded());
        // Sleeps just past the 2 s retry delay; before it, the failed ad is not requested again.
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
        // A click grants the duration of the current ad type: interstitialRewardDuration, 300, for
        // "I" and rewardDuration, 600, for "R".
        listener.onAdClicked();
        assertEquals(now() + 300, pm.getAdFreeUntil(), 1);
        pm.setAdType("R");
        listener.onAdClicked();
        assertEquals(now() + 600, pm.getAdFreeUntil(), 1);
    }
}
