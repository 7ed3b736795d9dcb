package unblock.websites.proxy.browser.tunnel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unblock.websites.proxy.browser.misc.ConnectionTest.*;

import configserver.ConfigServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unblock.websites.proxy.browser.browser.activity.BrowserActivity;
import unblock.websites.proxy.browser.misc.ConnectionTest;
import unblock.websites.proxy.browser.view.BrowserTab;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    final ConfigServer server = new ConfigServer();
    final MockWebServer web = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        reset(server);
        web.start();
        // ProxyServer's listener is static, so any listener left by an earlier test is cleared.
        ProxyServer.setListener(null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        web.shutdown();
        reset(null);
    }

    static Socket open() throws IOException {
        Socket socket = new Socket("127.0.0.1", ProxyManager.localPort);
        // A 9 s read timeout makes a stuck exchange fail with an exception instead of hanging the
        // test.
        socket.setSoTimeout(9000);
        return socket;
    }

    // Sends text, reads until the reply holds until or the peer closes
    static String talk(Socket socket, String text, String until) throws IOException {
        socket.getOutputStream().write(text.getBytes());
        String reply = "";
        byte[] buffer = new byte[9000];
        // Stops once the accumulated text contains until, or when read returns -1 as the peer
        // closes. An empty until matches at once, so the call then only writes.
        for (int n; !reply.contains(until) && (n = socket.getInputStream().read(buffer)) > 0; ) {
            reply += new String(buffer, 0, n);
        }
        return reply;
    }

    static String once(String text, String until) throws IOException {
        try (Socket client = open()) {
            return talk(client, text, until);
        }
    }

    @Test
    public void appTrafficGoesThroughRemote() throws Exception {
        BrowserActivity activity = start();
        waitFor(ConnectionTest::tunnelUp);
        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
        assertEquals(String.valueOf(ProxyManager.localPort), System.getProperty("http.proxyPort"));
        // The recorded start is in epoch seconds; the 5 s delta absorbs the time the connection
        // took.
        assertEquals(System.currentTimeMillis() / 1000, activity.getProxyManager().getLastProxyStart(), 5);
        BrowserTab tab = activity.getTabsManager().currentTab();
        // Bringing the tunnel up clears the current tab's cache and reloads it exactly once.
        assertTrue(shadowOf(tab).wasClearCacheCalled());
        assertEquals(1, shadowOf(tab).getReloadInvocations());

        web.enqueue(new MockResponse().setBody("plain"));
        web.enqueue(new MockResponse().setBody("tunnelled"));
        // A client that sends nothing holds up the next one only briefly
        try (Socket silent = open()) {
            // While the silent socket stays open, a second client sends an HTTP/1.0 request with
            // an absolute URL and must still get the reply.
            assertTrue(once("GET http://127.0.0.1:" + web.getPort() + "/a HTTP/1.0\r\n\r\n", "plain").endsWith("plain"));
        }
        // The request that reached web carries a Via header added on the way through the proxy.
        assertNotNull(web.takeRequest().getHeader("Via"));
        try (Socket client = open()) {
            // After the 200 reply to CONNECT, the same socket carries raw HTTP to web, which
            // answers with the second queued body.
            assertTrue(talk(client, "CONNECT 127.0.0.1:" + web.getPort() + " HTTP/1.1\r\n\r\n", "\r\n\r\n").contains(" 200 "));
            assertTrue(talk(client, "GET /b HTTP/1.1\r\nHost: localhost\r\n\r\n", "tunnelled").endsWith("tunnelled"));
        }

        // A trusted certificate for another host is refused: 127.0.0.2 is not in it
        MockWebServer other = https(server);
        other.enqueue(new MockResponse().setBody("other"));
        // With the remote pointed at this server, the TLS check of the remote fails and the
        // client's connection closes with an empty reply.
        other.start(InetAddress.getByName("127.0.0.2"), 0);
        ProxyManager.remoteHost = "127.0.0.2";
        ProxyManager.remotePort = other.getPort();
        assertEquals("", once("GET http://127.0.0.1/ HTTP/1.0\r\n\r\n", "other"));
        other.shutdown();
    }

    @Test
    public void adConnectsToPort443GoDirect() throws Exception {
        // Each restart leaves one live tunnel
        for (int i = 0; i < 100; i++) {
            // Each round stops the tunnel and starts a new one through the proxy-package manager;
            // after a 5 ms pause it must still be running.
            ProxyManager.stop();
            new unblock.websites.proxy.browser.proxy.ProxyManager().start();
            waitFor(ProxyManager::isRunning);
            Thread.sleep(5);
            assertTrue(ProxyManager.isRunning());
        }
        ProxyManager.remoteHost = "localhost";
        ProxyManager.remotePort = 18444;
        try (ServerSocket target = new ServerSocket(443, 5, InetAddress.getByName("127.0.0.1")); Socket client = open()) {
            assertEquals("HTTP/1.1 200 Connection Established\r\n\r\n",
                    talk(client, "CONNECT 127.0.0.1:443 HTTP/1.1\r\nUser-Agent: Dalvik/2.1.0\r\n\r\n", "\r\n\r\n"));
            Socket direct = target.accept();
            direct.setSoTimeout(9000);
            // An empty until makes talk write "hello" and return without reading, so the direct
            // side can read it next.
            talk(client, "hello", "");
            assertEquals("hello", talk(direct, "back", "hello"));
            assertEquals("back", talk(client, "", "back"));
            direct.close();
        }
        // Ad CONNECTs to other ports are dropped
        assertEquals("", once("CONNECT 127.0.0.1:" + web.getPort() + " HTTP/1.1\r\nX: googleads\r\n\r\n", "\n"));
    }

    @Test
    public void blockedReloadsThenReconnectsAfter34Seconds() throws Exception {
        BrowserActivity activity = start();
        waitFor(ConnectionTest::tunnelUp);
        BrowserTab tab = activity.getTabsManager().currentTab();
        // The history entry gives the reload a page, so the check below sees that URL loaded
        // again.
        shadowOf(tab).pushEntryToHistory("http://localhost/page");
        ProxyServer tunnel = ProxyManager.getInstance();
        // Port 1 makes every remote connection fail. With the last start 33 s ago, the failure
        // only reloads the tab and keeps the same ProxyServer.
        ProxyManager.remotePort = 1;
        activity.getProxyManager().setLastProxyStart((int) (System.currentTimeMillis() / 1000) - 33);
        assertEquals("", once("GET / HTTP/1.0\r\n\r\n", "\n"));
        waitFor(() -> "http://localhost/page".equals(shadowOf(tab).getLastLoadedUrl()));
        assertSame(tunnel, ProxyManager.getInstance());

        // With the start 35 s ago, the same failure replaces the tunnel with a new running
        // instance.
        activity.getProxyManager().setLastProxyStart((int) (System.currentTimeMillis() / 1000) - 35);
        once("GET / HTTP/1.0\r\n\r\n", "\n");
        waitFor(() -> ProxyManager.getInstance() != tunnel && ProxyManager.isRunning());
    }
}
