package unblock.websites.proxy.browser.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import configserver.ConfigServer;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import unblock.websites.proxy.browser.browser.activity.BrowserActivity;
import unblock.websites.proxy.browser.misc.Utils;
import unblock.websites.proxy.browser.ssl.HostBehaviorStore;
import unblock.websites.proxy.browser.ssl.SslBehavior;

@RunWith(RobolectricTestRunner.class)
public class BrowserTabSslTest {
    private final ConfigServer server = new ConfigServer();

    static class Recorder extends SslErrorHandler {
        String answer = "";

        @Override
        public void proceed() {
            answer += "P";
        }

        @Override
        public void cancel() {
            answer += "C";
        }
    }

    // Reports an SSL error for url, answers a dialog with button; returns what the handler got.
    private static String error(WebViewClient client, BrowserTab tab, String url, int button) {
        Recorder handler = new Recorder();
        ShadowAlertDialog.reset();
        client.onReceivedSslError(tab, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            assertEquals("", handler.answer);
            dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            return "ask" + handler.answer;
        }
        return handler.answer;
    }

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

    @Test
    public void answerIsRememberedForTheHost() throws Exception {
        server.port = 0;
        server.start();
        Utils.hostTable = new String[]{"https://localhost:" + server.port + "/hosts"};
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        for (int i = 0; i < 200 && System.getProperty("http.proxyPort") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        BrowserTab tab = a.getTabsManager().currentTab();
        WebViewClient client = shadowOf(tab).getWebViewClient();
        int yes = DialogInterface.BUTTON_POSITIVE, no = DialogInterface.BUTTON_NEGATIVE;
        assertEquals("askP", error(client, tab, "https://localhost/a", yes));
        assertEquals("P", error(client, tab, "https://localhost/b", no));
        assertEquals("askC", error(client, tab, "https://127.0.0.1/a", no));
        assertEquals("C", error(client, tab, "https://127.0.0.1/b", yes));
    }

    @Test
    public void storeKeysByHost() {
        HostBehaviorStore store = new HostBehaviorStore();
        store.setBehavior("https://localhost/a", SslBehavior.PROCEED);
        assertEquals(SslBehavior.PROCEED, store.getBehavior("http://localhost:8080/b?c"));
        assertNull(store.getBehavior("https://127.0.0.1/a"));
        store.setBehavior("about:blank", SslBehavior.CANCEL);
        assertNull(store.getBehavior("about:blank"));
        assertNull(store.getBehavior(null));
    }
}
