/*
 * Tests FaviconManager's loading and saving. A favicon received by a tab is saved in the cache dir
 * under the host's String.hashCode plus ".png". Later loads read it from disk and afterwards from
 * memory, while a page without an icon gets a letter icon coloured by the title's first character.
 * center samples a bitmap's middle pixel, and edge samples a point near the left on the middle
 * row. fresh builds a new manager so that no in-memory copy hides what is on disk.
 */
package unblock.websites.proxy.browser.icons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import io.reactivex.Maybe;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unblock.websites.proxy.browser.BrowserApp;
import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.browser.activity.BrowserActivity;
import unblock.websites.proxy.browser.log.Logger;
import unblock.websites.proxy.browser.view.BrowserTab;

@RunWith(RobolectricTestRunner.class)
public class FaviconTest {
    private final BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();
    /**
     * The name uses only the host, so every page on localhost shares this one file.
     */
    private final File file = new File(app.getCacheDir(), "localhost".hashCode() + ".png");
    private final Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        icon.eraseColor(Color.GREEN);
    }

    // The centre of a loaded icon, and its left edge (the letter icon's colour).
    private static int center(Maybe<?> m) {
        // blockingGet waits on the test thread; an empty Maybe yields null, and the following
        // getWidth call would then fail the test.
        Bitmap b = (Bitmap) m.blockingGet();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int edge(Maybe<?> m) {
        Bitmap b = (Bitmap) m.blockingGet();
        return b.getPixel(b.getWidth() / 8 + 2, b.getHeight() / 2);
    }

    private FaviconManager fresh() {
        return new FaviconManager(app, new Logger());
    }

    @Test
    public void receivedFaviconIsLoadedAgain() throws Exception {
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        BrowserTab tab = a.getTabsManager().currentTab();
        String url = "https://localhost/page";
        tab.loadUrl(url);
        shadowOf(tab).getWebChromeClient().onReceivedIcon(tab, icon);
        int color = 0;
        // The icon reaches disk asynchronously, so the loop retries every 20 ms, up to 200 times,
        // with a fresh manager that has no memory cache, until the disk copy yields green.
        for (int i = 0; i < 200 && color != Color.GREEN; i++) {
            Thread.sleep(20);
            color = center(fresh().loadFavicon(url, "t"));
        }
        assertEquals(Color.GREEN, color);
        // After the file is deleted the app-wide manager still returns green, so it must also hold
        // the icon in memory.
        assertTrue(file.delete());
        assertEquals(Color.GREEN, center(app.faviconManager.loadFavicon(url, "t")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void letterIconColourFollowsFirstCharacter() {
        // The none.localhost host has no saved icon, so a letter icon is drawn. The expected
        // colours are blue for "Google", green for "hi", red for "I" and orange for "j", with a
        // title of one space falling back to green. NATIVE graphics mode gives real drawn pixels
        // for getPixel.
        String[] titles = {"Google", "hi", "I", "j", " "};
        int[] colors = {R.color.bookmark_default_blue, R.color.bookmark_default_green, R.color.bookmark_default_red,
                R.color.bookmark_default_orange, R.color.bookmark_default_green};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], app.getColor(colors[i]), edge(app.faviconManager.loadFavicon("https://none.localhost/", titles[i])));
        }
        // about:blank also gets a letter icon, coloured from its "G" title like "Google" above.
        assertEquals(app.getColor(R.color.bookmark_default_blue), edge(app.faviconManager.loadFavicon("about:blank", "G")));
    }

    @Test
    public void diskIconIsKeyedByHostAndThenCached() throws Exception {
        fresh().saveFavicon(icon, "https://localhost/a").blockingAwait();
        FaviconManager m = fresh();
        assertNotEquals(Color.GREEN, center(m.loadFavicon("https://127.0.0.1/a", "x")));
        assertEquals(Color.GREEN, center(m.loadFavicon("https://localhost/b", "x")));
        assertTrue(file.delete());
        assertEquals(Color.GREEN, center(m.loadFavicon("https://localhost/b", "x")));
    }
}
