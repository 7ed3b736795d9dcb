package unblock.websites.proxy.browser.browser.activity;

import static org.junit.Assert.*;

import android.os.Looper;
import configserver.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import unblock.websites.proxy.browser.tunnel.ProxyManager;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        ConfigServer server = new ConfigServer();
        server.start();
        try {
            BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            for (int i = 0; i < 100 && System.getProperty("http.proxyPort") == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("URL " + a.getTabsManager().currentTab().getUrl() + " remote " + ProxyManager.remoteHost + ":" + ProxyManager.remotePort + " local " + ProxyManager.localPort + " prop " + System.getProperty("http.proxyPort"));
            System.out.println("adType " + a.getProxyManager().getAdType());
        } finally { server.stop(); }
    }
}
