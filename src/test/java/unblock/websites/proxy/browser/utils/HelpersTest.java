/*
 * Robolectric tests for helper classes. They cover the Base91 writer and decoder round trip, a
 * file-backed domain list and its MD5, option equality, path and size helpers, theme colors and
 * drawable bitmaps, app-wide preferences, and the bundle file writer. Most tests build their own
 * inputs and check results directly. The ones that use the Robolectric application share the app
 * context created for the run, so the preference test checks the wiring instead of first-use
 * state.
 */
package unblock.websites.proxy.browser.utils;

import static java.nio.charset.StandardCharsets.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.log.Logger;
import unblock.websites.proxy.browser.domains.DomainListSource;
import unblock.websites.proxy.browser.domains.HostsResult;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Runs data through a Base91OutputStream into memory and returns the produced characters, so
     * tests can compare encoder output with fixed strings.
     */
    private static String encode(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base91OutputStream stream = new Base91OutputStream(out);
        stream.write(data);
        // flush comes before close so the last leftover bits are written as characters before the
        // buffer is read.
        stream.flush();
        stream.close();
        // ISO-8859-1 maps each output byte to exactly one char, so the string holds the encoder's
        // bytes unchanged.
        return out.toString("ISO-8859-1");
    }

    @Test
    public void base91EncodesAndDecodes() throws Exception {
        // low 13 bits 88 take 14 bits (8280), 89 take 13; 255,255 after a 14-bit chunk take
        // 13 (8188); leftovers of up to 7 bits worth at most 90 take one character, others two
        byte[][] data = {{88, 32}, {89, 32}, {0, 0, -1, -1}, {-1}, {-127, 123, 7, -112, 2, -36},
                "test".getBytes(US_ASCII)};
        // text[i] is the expected encoding of data[i], and each pair is checked in both
        // directions.
        String[] text = {"\"\"A", "~AB", "AA~~f", "/C", "i=7A]ATB", "fPNKd"};
        for (int i = 0; i < data.length; i++) {
            assertEquals(text[i], encode(data[i]));
            assertArrayEquals(data[i], Base91Encoder.decode(text[i].getBytes(US_ASCII)));
        }
        // bytes outside the alphabet in first position are skipped
        assertArrayEquals(data[5], Base91Encoder.decode("\u00e9fPNKd".getBytes(UTF_8)));
        // A fixed seed keeps the random inputs the same on every run. Lengths 0 to 199 cover the
        // empty input and every size of leftover tail.
        Random random = new Random(7);
        for (int n = 0; n < 200; n++) {
            byte[] bytes = new byte[n];
            random.nextBytes(bytes);
            // The encoded string is turned back into the same bytes with ISO-8859-1 before
            // decoding, mirroring how encode() built it.
            assertArrayEquals(bytes, Base91Encoder.decode(encode(bytes).getBytes(ISO_8859_1)));
        }
    }

    @Test
    public void domainListSourceReadsLinesAndMd5() throws Exception {
        File file = File.createTempFile("hosts", ".txt");
        Files.write(file.toPath(), "abc".getBytes(US_ASCII));
        DomainListSource source = new DomainListSource(new Logger(), file);
        // The expected value is the uppercase hex MD5 of the three bytes written.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", source.computeMd5());
        Files.write(file.toPath(), "a.com\nb.org\n".getBytes(US_ASCII));
        // fetchDomains yields one entry per line; the trailing newline adds no empty third entry,
        // so two lines give a two-item Success.
        assertEquals(new HostsResult.Success(Arrays.asList("a.com", "b.org")),
                source.fetchDomains().blockingGet());
        // A new digest after rewriting shows computeMd5 reads the file's current bytes on each
        // call instead of a value kept from construction.
        assertEquals("EB585D5DE0946155BA42997F85D17C04", source.computeMd5());
        file.delete();
        // A missing file surfaces differently: fetchDomains reports it as an error signal of its
        // result, while computeMd5 throws it directly.
        source.fetchDomains().test().assertError(FileNotFoundException.class);
        assertThrows(FileNotFoundException.class, source::computeMd5);
    }

    @Test
    public void optionEquality() {
        assertEquals(new SomeOption("a"), new SomeOption("a"));
        assertEquals(new SomeOption("a").hashCode(), new SomeOption("a").hashCode());
        assertNotEquals(new SomeOption("a"), new SomeOption("b"));
        // A null value is compared safely on either side. Two nulls are equal, and null against a
        // value is unequal in both orders.
        assertNotEquals(new SomeOption("a"), new SomeOption(null));
        assertNotEquals(new SomeOption(null), new SomeOption("a"));
        assertEquals(new SomeOption(null), new SomeOption(null));
        // Both orders are checked so that a SomeOption holding null stays distinct from NoneOption
        // whichever side equals runs on.
        assertNotEquals(new SomeOption(null), NoneOption.instance);
        assertNotEquals(NoneOption.instance, new SomeOption(null));
    }

    @Test
    public void storageUtils() {
        // A path gets a leading and a trailing slash. Empty and null both give the root "/".
        assertEquals("/a/b/", StorageUtils.normalizePath("a/b"));
        assertEquals("/a/", StorageUtils.normalizePath("/a/"));
        assertEquals("/", StorageUtils.normalizePath(""));
        assertEquals("/", StorageUtils.normalizePath(null));
        // 5 megabytes is 5 × 1024 × 1024 = 5242880 bytes.
        assertEquals(5242880L, StorageUtils.megabytesToBytes(5));
        // 4096 megabytes is 2^32 bytes, past the int range, so this checks that the product is
        // computed as a long without overflow.
        assertEquals(1L << 32, StorageUtils.megabytesToBytes(4096));
    }

    @Test
    public void themeColorsAndDrawableBitmap() {
        // The colors are read from the theme of this wrapper, so the context must carry
        // R.style.AppTheme.
        ContextThemeWrapper context =
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        assertEquals(0xFF3F51B5, ThemeUtils.getPrimaryColor(context));
        assertEquals(0xFF303F9F, ThemeUtils.getPrimaryDarkColor(context));
        // The bitmap is sized from the drawable's intrinsic size, which the width check compares
        // against.
        Bitmap bitmap = ThemeUtils.drawableToBitmap(context, android.R.drawable.ic_menu_search);
        assertEquals(context.getDrawable(android.R.drawable.ic_menu_search).getIntrinsicWidth(),
                bitmap.getWidth());
        // A non-zero centre pixel shows that the drawable was actually drawn onto the bitmap, not
        // left fully transparent.
        assertNotEquals(0, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void preferencesFromAppContext() {
        // BrowserApp sets the context; getPreferences keeps those built for the first context
        // in this JVM, so the build is checked for this test's one
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppGlobals.getContext());
        // assertSame requires the very instance PreferenceManager returns for the app, not merely
        // an equal one.
        assertSame(PreferenceManager.getDefaultSharedPreferences(app),
                AppGlobals.createDefaultPreferences());
        assertNotNull(AppGlobals.getPreferences());
    }

    @Test
    public void bundleWriterFileReadsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle first = new Bundle();
        first.putString("url", "https://localhost/a-long-url-that-is-written-first");
        // run() writes synchronously here, so the file is ready before the next write.
        new BundleWriter(app, "tabs", first).run();
        Bundle second = new Bundle();
        second.putString("url", "https://localhost/");
        // The same file name is written a second time with a shorter URL, so the read must return
        // the later bundle.
        new BundleWriter(app, "tabs", second).run();
        byte[] bytes = Files.readAllBytes(new File(app.getFilesDir(), "tabs").toPath());
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        // The file holds a marshalled Parcel, read back by unmarshalling and rewinding to position
        // 0 before readBundle.
        assertEquals("https://localhost/", parcel.readBundle().getString("url"));
        parcel.recycle();
    }
}
