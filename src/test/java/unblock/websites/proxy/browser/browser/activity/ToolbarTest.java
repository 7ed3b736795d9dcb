/*
 * Checks how BrowserActivity colours and moves its toolbar. A favicon passed to the tab's
 * WebChromeClient drives a Palette-based toolbar and window colour, and a dark vibrant colour is
 * blended with the current UI colour. Scrolling the tab slides the toolbar up by its own height
 * and back. toolbarColor idles the main looper for 400 ms before each read, so colour animations
 * settle before the background ColorDrawable is inspected.
 */
package unblock.websites.proxy.browser.browser.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import androidx.palette.graphics.Palette;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.utils.ColorUtils;
import unblock.websites.proxy.browser.view.BrowserTab;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    private BrowserActivity a;
    private View toolbar;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        toolbar = a.findViewById(R.id.toolbar_layout);
    }

    private static Bitmap icon(int color) {
        // A 24×24 bitmap filled with one colour gives Palette a single dominant swatch, so the
        // expected colour is easy to derive.
        Bitmap b = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private int toolbarColor() {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The toolbar background must be a ColorDrawable; if the activity set anything else, the
        // cast fails the test.
        return ((ColorDrawable) toolbar.getBackground()).getColor();
    }

    @Test
    public void faviconColoursToolbar() throws Exception {
        BrowserTab tab = a.getTabsManager().currentTab();
        // Clearing the window background lets the test confirm that the activity installs its own
        // ColorDrawable there, and that getBackgroundDrawable returns that same object.
        a.getWindow().setBackgroundDrawable(null);
        Bitmap icon = icon(Color.GREEN);
        shadowOf(tab).getWebChromeClient().onReceivedIcon(tab, icon);
        // The expected colour is the icon's vibrant swatch, made fully opaque by OR-ing in the
        // alpha byte, as the activity's colour is.
        int color = Palette.from(icon).generate().getVibrantColor(0) | 0xFF000000;
        // Each toolbarColor call already idles 400 ms; the loop adds 20 ms sleeps and retries up
        // to 200 times while the palette is generated.
        for (int i = 0; i < 200 && toolbarColor() != color; i++) {
            Thread.sleep(20);
        }
        assertEquals(color, toolbarColor());
        ColorDrawable window = BrowserActivity.getBackgroundDrawable(a);
        assertSame(window, a.getWindow().getDecorView().getBackground());
        assertEquals(color, window.getColor());
    }

    @Test
    public void darkColourIsLightened() {
        int primary = BrowserActivity.getCurrentUiColor(a);
        Palette palette = Palette.from(icon(Color.BLUE)).generate();
        // Per the test's expectation, a pure blue icon's vibrant colour counts as dark, so the
        // toolbar gets mixColors(primary, vibrant, 0.25f) instead of the vibrant colour itself.
        new PaletteColorListener(a, primary, null).onGenerated(palette);
        assertEquals(ColorUtils.mixColors(primary, palette.getVibrantColor(0) | 0xFF000000, 0.25f), toolbarColor());
    }

    @Test
    public void scrollingSlidesToolbar() {
        BrowserTab tab = a.getTabsManager().currentTab();
        // Running the cycle twice shows that the slide still works after returning to the top, not
        // only the first time.
        for (int i = 0; i < 2; i++) {
            tab.scrollTo(0, 100);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // Scrolling to y = 100 moves the toolbar up by exactly its height once the 300 ms
            // animation has run, while scrolling back to 0 restores it without any idling.
            assertEquals(-toolbar.getHeight(), toolbar.getTranslationY(), 0);
            tab.scrollTo(0, 0);
            assertEquals(0, toolbar.getTranslationY(), 0);
        }
    }
}
