/*
 * Exercises downloading against a MockWebServer. The tab's DownloadListener raises a confirm
 * dialog, and the positive button downloads into the folder held in the downloadLocation
 * preference. Progress then appears as notification 0 until a "Download Completed" toast. The
 * server sends 8000 seeded random bytes throttled to 1000 bytes per 100 ms, so a transfer spans
 * about eight ticks and several progress titles can be sampled. titles gathers each distinct
 * notification title seen while waiting, and assertDownloaded checks that order. Lower-level tests
 * drive ProgressSource and TrackingSource directly and check that a 404 leaves no file.
 */
package unblock.websites.proxy.browser.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import okio.Source;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.browser.activity.BrowserActivity;
import unblock.websites.proxy.browser.log.Logger;
import unblock.websites.proxy.browser.utils.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final MockWebServer server = new MockWebServer();
    private final byte[] data = new byte[8000];
    private final List<String> titles = new ArrayList<>();
    private BrowserActivity activity;
    private NotificationManager nm;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        nm = activity.getSystemService(NotificationManager.class);
        // The fixed seed makes the payload repeatable, while its random bytes make a truncated or
        // reordered file fail the comparison.
        new Random(7).nextBytes(data);
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)).throttleBody(1000, 100, TimeUnit.MILLISECONDS));
    }

    @After
    public void tearDown() throws Exception {
        // The folder preference is shared across tests, so it is removed to keep one test's
        // location from leaking into the next.
        AppGlobals.getPreferences().edit().remove("downloadLocation").commit();
        server.shutdown();
    }

    private String title() {
        Notification n = shadowOf(nm).getNotification(0);
        // Before any notification exists the title reads as empty, so an empty string can appear
        // once at the start of titles.
        return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private void await(String toast) throws Exception {
        // Polls up to 300 × 20 ms (6 s), idling the main looper each round so toasts and
        // notifications get delivered, and records each new title in first-seen order.
        for (int i = 0; i < 300 && !ShadowToast.showedToast(toast); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            if (!titles.contains(title())) titles.add(title());
        }
        assertTrue(toast, ShadowToast.showedToast(toast));
    }

    private void assertDownloaded(File file) throws Exception {
        await("Download Completed");
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // The pattern needs two "Downloaded: N%" entries, and the list's text must end with
        // "Download Completed]". This proves progress was shown in steps and completion came last.
        assertTrue(titles.toString(), titles.toString().matches(".*Downloaded: \\d+%.*Downloaded: \\d+%.*Download Completed]"));
    }

    private AlertDialog confirm(String folder) {
        AppGlobals.getPreferences().edit().putString("downloadLocation", folder).commit();
        // Calls the listener with a URL, a user agent, a null content disposition, a mime type and
        // the length. The dialog that follows, titled with the file name, must be confirmed before
        // anything is fetched.
        shadowOf(activity.getTabsManager().currentTab()).getDownloadListener()
                .onDownloadStart(server.url("/a.txt").toString(), "UA", null, "text/plain", data.length);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void confirmedDownloadLandsInFolder() throws Exception {
        File dir = new File(activity.getFilesDir(), "dl");
        assertEquals("a.txt", shadowOf(confirm(dir.getPath())).getTitle().toString());
        assertDownloaded(new File(dir, "a.txt"));
        // The pending toast shows that the download was accepted, and the request's User-Agent
        // header carries the agent given to the listener.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.download_pending)));
        assertEquals("UA", server.takeRequest().getHeader("User-Agent"));
    }

    @Test
    public void unwritableFolderIsReported() throws Exception {
        File file = new File(activity.getFilesDir(), "f");
        // An ordinary file used as a parent makes "f/sub" impossible to create, so the location
        // problem is reported and the server receives no request.
        file.createNewFile();
        confirm(file.getPath() + "/sub");
        await(activity.getString(R.string.problem_location_download));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void downloaderWritesFilePath() throws Exception {
        File file = new File(activity.getFilesDir(), "b.bin");
        // Downloader takes a full target path instead of a folder and name, and start fetches it
        // without any dialog.
        new Downloader(activity, server.url("/b.bin").toString(), file.getPath()).start();
        assertDownloaded(file);
    }

    // Known length: one notice per whole percent; unknown: none until completion.
    @Test
    public void progressStepsByWholeKnownPercent() throws Exception {
        // The Downloader and controller are never started; only their notification fields are
        // used, and they are assigned directly before each round.
        Downloader d = new Downloader(activity, "", null);
        DownloadController c = new DownloadController(null, null, null, null, null, new Logger());
        for (int i = 0; i < 4; i++) {
            // Rounds 0 and 1 read through ProgressSource over DownloadResponseBody, and rounds 2
            // and 3 through TrackingSource over TrackingResponseBody. Even rounds declare 300
            // bytes, odd rounds -1 (unknown length).
            long length = i % 2 == 0 ? 300 : -1;
            d.notificationManager = c.notificationManager = nm;
            d.notificationBuilder = c.notificationBuilder = Downloader.showNotification(activity, nm, "f");
            ResponseBody body = ResponseBody.create(null, length, new Buffer());
            Source data = new Buffer().write(new byte[300]);
            Source s = i < 2 ? new ProgressSource(new DownloadResponseBody(body, new DownloadState(c, activity)), data)
                    : new TrackingSource(new TrackingResponseBody(body, new TrackingState(d)), data);
            Buffer sink = new Buffer();
            // With 300 known bytes, both 1/300 and 2/300 are 0 whole percent. So the first read
            // posts "Downloaded: 0%" and the second must leave the very same notification object.
            // With unknown length the title stays the file name "f".
            s.read(sink, 1);
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals(length < 0 ? "f" : "Downloaded: 0%", title());
            s.read(sink, 1);
            assertSame(n, shadowOf(nm).getNotification(0));
            // After 298 more bytes all 300 are read, giving 100%. The following read returns -1 at
            // end of data, and that is when "Download Completed" is posted.
            s.read(sink, 298);
            assertEquals(length < 0 ? "f" : "Downloaded: 100%", title());
            assertEquals(-1, s.read(sink, 1));
            assertEquals(300, sink.size());
            assertEquals("Download Completed", title());
        }
    }

    @Test
    public void failedResponseWritesNoFile() throws Exception {
        File file = new File(activity.getFilesDir(), "c.txt");
        Response r = new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(404).message("Not Found").body(ResponseBody.create(null, "x")).build();
        // Both callback types receive the same 404 response; each must throw IOException from
        // onResponse and must not create c.txt.
        for (Callback cb : new Callback[]{new FileDownloadCallback(null, file.getParent() + "/", "c.txt"),
                new DownloadFileCallback(new Downloader(activity, "", file.getPath()))}) {
            try {
                cb.onResponse(null, r);
                fail();
            } catch (IOException expected) {
            }
            assertFalse(file.exists());
        }
    }
}
