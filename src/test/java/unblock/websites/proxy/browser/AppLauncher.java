/*
 * Runs as a JUnit test so that Robolectric can host the real activity on the JVM; it asserts
 * nothing and only reports state on standard output. The wait loop both sleeps real time and
 * drains queued main-thread work, since the activity's callbacks progress only when the looper is
 * idled.
 */
package unblock.websites.proxy.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unblock.websites.proxy.browser.browser.activity.BrowserActivity;
import unblock.websites.proxy.browser.tunnel.ProxyManager;

/**
 * The host's part for the README's start command (scripts/start.sh), not a test: builds the
 * launcher activity under Robolectric, runs its main looper until the tunnel is ready (or a dialog
 * shows, or 30 s pass), types the URL given as -Dlaunch.url into the search box and prints what
 * the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // A set http.proxyPort shows that CommonUtils.setProxy has run; a dialog means the app
        // stopped to ask, so waiting longer would only use up the 30 s.
        while (System.currentTimeMillis() < end && System.getProperty("http.proxyPort") == null
                && ShadowAlertDialog.getLatestAlertDialog() == null) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.search);
        search.setText(System.getProperty("launch.url", "https://example.com"));
        // IME_ACTION_GO triggers the search box's editor action as pressing Go would; idling
        // afterwards lets the load reach the tab.
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        ShadowLooper.idleMainLooper();

        System.out.println("search box:  " + search.getText());
        System.out.println("tabs:        " + ((TextView) activity.findViewById(R.id.tab_count)).getText());
        System.out.println("current tab: " + shadowOf(activity.getTabsManager().currentTab()).getLastLoadedUrl());
        // localPort is printed whether or not the tunnel is running.
        System.out.println("local proxy: 127.0.0.1:" + ProxyManager.localPort + (ProxyManager.isRunning() ? " (running)" : " (not running)"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:      " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }
}
