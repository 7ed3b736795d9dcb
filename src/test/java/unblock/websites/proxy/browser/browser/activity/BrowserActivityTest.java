/*
 * Drives BrowserActivity under Robolectric through its visible controls: the search box, the
 * refresh button, the tab drawer, the find-in-page dialog, and a restart that restores saved tabs.
 * Each test gets a newly set-up activity from start. Before that, Utils.active is raised, and
 * afterwards an ad-free deadline 600 seconds ahead is set. Page loads are checked through the
 * Robolectric shadow of the current tab's WebView, which records requested URLs and reload counts
 * instead of fetching pages. reset lowers the static flag again because it outlives the test
 * instance.
 */
package unblock.websites.proxy.browser.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.misc.Utils;
import unblock.websites.proxy.browser.view.BrowserTab;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;

    @Before
    public void start() {
        // A fetch counts as running, so the start's own connection stands aside for these jobs.
        Utils.active = true;
        this.controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        this.activity = this.controller.get();
        // The deadline is in whole epoch seconds cast to int: current milliseconds divided by
        // 1000, plus 600, so ten minutes from now.
        this.activity.getProxyManager().setAdFreeUntil((int) (System.currentTimeMillis() / 1000) + 600);
    }

    @After
    public void reset() {
        // Utils.active is static, and @After runs even when a test fails, so clearing it here
        // keeps the flag from carrying into other tests.
        Utils.active = false;
    }

    private String currentUrl() {
        // Reads the URL the shadow WebView recorded for its last loadUrl call, so it reflects what
        // the activity asked to load, not a finished page.
        return shadowOf(this.activity.getTabsManager().currentTab()).getLastLoadedUrl();
    }

    private void type(String text) {
        AutoCompleteTextView search = (AutoCompleteTextView) this.activity.findViewById(R.id.search);
        search.setText(text);
        // Firing IME_ACTION_GO runs the box's editor-action handling as pressing Go on the
        // keyboard would, so the activity's navigation logic runs without a real keyboard.
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void browsesInTheCurrentTab() {
        // A fresh activity opens a single tab on about:blank, which is why the tab counter reads
        // 1.
        assertEquals("about:blank", currentUrl());
        assertEquals("1", ((TextView) this.activity.findViewById(R.id.tab_count)).getText().toString());
        type("example.com");
        assertEquals("https://example.com", currentUrl());
        type("proxy browser");
        assertEquals("https://www.google.com/search?q=proxy%20browser", currentUrl());
        this.activity.findViewById(R.id.refresh).performClick();
        // The refresh button reloads the current page rather than loading its URL again, so the
        // shadow counts exactly one reload.
        assertEquals(1, shadowOf(this.activity.getTabsManager().currentTab()).getReloadInvocations());

        // The drop-down offers the typed term, then the pages opened before; a pick fills the box.
        AutoCompleteTextView search = (AutoCompleteTextView) this.activity.findViewById(R.id.search);
        ((Filterable) search.getAdapter()).getFilter().filter("example");
        // Filtering publishes its results through the main looper, so the loop idles it in 50 ms
        // steps, at most 100 times (5 s in all), until the adapter holds the two expected rows:
        // the typed term and the page opened earlier.
        for (int i = 0; i < 100 && search.getAdapter().getCount() != 2; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // A detached ListView bound to the same adapter gives the click listener an AdapterView
        // whose positions 0 and 1 map to those two rows.
        ListView list = new ListView(this.activity);
        list.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(list, null, 0, 0);
        assertEquals("example", search.getText().toString());
        search.getOnItemClickListener().onItemClick(list, null, 1, 1);
        assertEquals("https://example.com", search.getText().toString());
    }

    @Test
    public void opensAndSwitchesTabsFromTheDrawer() {
        DrawerLayout drawer = (DrawerLayout) this.activity.findViewById(R.id.drawer_layout);
        // Passing false opens and closes the drawer without animation, so its state changes at
        // once without running the looper.
        drawer.openDrawer(GravityCompat.START, false);
        this.activity.findViewById(R.id.new_tab).performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        // The new tab is added after the first, so index 0 still holds the original tab captured
        // below.
        assertEquals(2, this.activity.getTabsManager().getTabs().size());
        assertEquals("2", ((TextView) this.activity.findViewById(R.id.tab_count)).getText().toString());
        BrowserTab first = this.activity.getTabsManager().getTabs().get(0);

        drawer.openDrawer(GravityCompat.START, false);
        ListView tabs = (ListView) this.activity.findViewById(R.id.tabs_list);
        // The item click passes a null view and position 0; idling the looper runs any work the
        // click queued before the current tab is compared with the first one.
        tabs.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(first, this.activity.getTabsManager().currentTab());
    }

    @Test
    public void findsInPageFromTheToolbar() {
        this.activity.findViewById(R.id.find).performClick();
        // The find button opens an AlertDialog whose custom view is an EditText; the shadow
        // exposes that view so the query can be typed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("proxy");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button queued, so the search bar is shown by the time
        // it is checked.
        ShadowLooper.idleMainLooper();
        View bar = this.activity.findViewById(R.id.search_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's label is a fixed prefix followed by the query text.
        assertEquals("Search in page: proxy", ((TextView) this.activity.findViewById(R.id.search_query)).getText().toString());
        // Next is pressed while a query is active and must not disturb the bar; quit then hides it
        // with GONE rather than INVISIBLE.
        this.activity.findViewById(R.id.button_next).performClick();
        this.activity.findViewById(R.id.button_quit).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void reopensTheTabsOfTheLastRun() throws Exception {
        type("example.com");
        // Pausing and stopping the activity leads to the open tabs being written to TABS_FILE in
        // the files dir. The loop polls up to 100 × 50 ms until that file is non-empty, so a write
        // finishing later is tolerated.
        this.controller.pause().stop();
        File saved = new File(this.activity.getFilesDir(), BrowserActivity.TABS_FILE);
        for (int i = 0; i < 100 && saved.length() == 0; i++) {
            Thread.sleep(50);
        }
        // An extra 100 ms lets the writer finish after the first bytes appear, so the next
        // activity does not read a partial file.
        Thread.sleep(100);
        // A second activity built from scratch reads the saved file at start-up and loads the URL
        // of the tab that was current.
        BrowserActivity next = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals("https://example.com", shadowOf(next.getTabsManager().currentTab()).getLastLoadedUrl());
    }
}
