/*
 * Tests that a browser tab answers SSL errors by asking the user once per host and then reusing
 * the stored choice for that host. error() passes a fake untrusted-certificate error to the tab's
 * WebViewClient, clicks a button if a dialog appeared, and returns the handler's calls, prefixed
 * with "ask" when a dialog was shown. A second test uses HostBehaviorStore directly to show that
 * choices are keyed by host alone.
 */
package unblock.websites.proxy.browser.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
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
    /**
     * Records each handler call as one letter, so a double answer would show up as "PP" or "PC".
     */
    static class Recorder extends SslErrorHandler {
        /**
         * It starts empty, and error() asserts it is still empty while the dialog is open, proving
         * the handler waits for the user's choice.
         */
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
        // Clearing the shadow's record keeps getLatestAlertDialog from returning a dialog left
        // over from an earlier call.
        ShadowAlertDialog.reset();
        client.onReceivedSslError(tab, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // No dialog means the tab answered from the stored behavior, so the result has no "ask"
        // prefix and the button is never pressed.
        if (dialog != null) {
            assertEquals("", handler.answer);
            dialog.getButton(button).performClick();
            // Runs work the click posted to the main thread, so the handler's answer is recorded
            // before it is read.
            ShadowLooper.idleMainLooper();
            return "ask" + handler.answer;
        }
        return handler.answer;
    }

    @Test
    public void answerIsRememberedForTheHost() throws Exception {
        // A fetch counts as running, so the start's own connection stands aside.
        Utils.active = true;
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        Utils.active = false;
        BrowserTab tab = a.getTabsManager().currentTab();
        WebViewClient client = shadowOf(tab).getWebViewClient();
        int yes = DialogInterface.BUTTON_POSITIVE, no = DialogInterface.BUTTON_NEGATIVE;
        // The first error for localhost shows a dialog, and "yes" makes it proceed, giving "askP".
        assertEquals("askP", error(client, tab, "https://localhost/a", yes));
        // A different path on the same host reuses the stored proceed without a dialog, so the
        // "no" button is never pressed and the result is "P".
        assertEquals("P", error(client, tab, "https://localhost/b", no));
        assertEquals("askC", error(client, tab, "https://127.0.0.1/a", no));
        assertEquals("C", error(client, tab, "https://127.0.0.1/b", yes));
    }

    @Test
    public void storeKeysByHost() {
        HostBehaviorStore store = new HostBehaviorStore();
        store.setBehavior("https://localhost/a", SslBehavior.PROCEED);
        // Only the host is used as the key: the scheme, port, path and query of the lookup URL are
        // all different, yet the behavior stored for localhost is found.
        assertEquals(SslBehavior.PROCEED, store.getBehavior("http://localhost:8080/b?c"));
        assertNull(store.getBehavior("https://127.0.0.1/a"));
        // A URL without a host stores nothing, so reading it back gives null.
        store.setBehavior("about:blank", SslBehavior.CANCEL);
        assertNull(store.getBehavior("about:blank"));
        // A null URL gives null instead of throwing.
        assertNull(store.getBehavior(null));
    }
}
