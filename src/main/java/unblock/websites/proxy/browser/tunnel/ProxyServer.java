/*
 * Runs a local proxy on a loopback port, accepting clients one at a time on this thread and
 * handing each connection to two StreamRelay threads. The first chunk a client sends picks the
 * route. If it contains one of a fixed list of ad and analytics markers, a CONNECT to port 443 is
 * tunnelled straight to its host. Otherwise the chunk is forwarded over a TLS connection to the
 * host and port set in ProxyManager. The listener hears onReady after binding and onBlocked when
 * the TLS route fails, and the server socket and listener are static and shared with ProxyManager.
 */
package unblock.websites.proxy.browser.tunnel;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class ProxyServer extends Thread {
    static ProxyListener listener = null;
    private int bytesRead;
    private int localPort = 0;
    /**
     * Holds each client's first chunk, up to 20,000 bytes; it is reused on every accept, so that
     * chunk must be written out before the loop comes round again.
     */
    private byte[] buffer = new byte[20000];
    private boolean tunnelled = false;
    private String request;
    private String targetHost;
    private String targetPort;
    public static ServerSocket serverSocket;
    private static int connectionCount;
    private static final byte[] CONNECTION_ESTABLISHED = "HTTP/1.1 200 Connection Established\r\n\r\n".getBytes();
    private static SSLSocketFactory sslSocketFactory;
    static final TrustManager[] TRUST_MANAGERS = {new PlatformTrustManager()};

    public static void setListener(ProxyListener listener) {
        ProxyServer.listener = listener;
    }

    /**
     * Builds a default TLS factory once, with the platform's key and trust managers, and shares it
     * among all threads; if setup throws, it stays null.
     */
    public final SSLSocketFactory getSslSocketFactory() {
        if (sslSocketFactory == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
            }
        }
        return sslSocketFactory;
    }

    @Override
    public void run() {
        // This thread's own socket, so a stopped thread never closes its successor's.
        ServerSocket socket;
        try {
            InetAddress loopback = Inet4Address.getByAddress(new byte[]{127, 0, 0, 1});
            TrafficStats.setThreadStatsTag(9443);
            // A socket left open by an earlier thread is closed before this one binds, since the
            // static field holds only one.
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
                serverSocket = null;
            }
            // Port 0 lets the system choose a free port; 128 is the accept backlog.
            serverSocket = socket = new ServerSocket(0, 128, loopback);
            ProxyManager.localPort = localPort = socket.getLocalPort();
            new Handler(Looper.getMainLooper()).post(new ReadyNotifier(this));
        } catch (Exception e) {
            // If binding fails, the thread ends without notifying the listener.
            return;
        }
        while (true) {
            Socket client = null;
            Socket remote = null;
            try {
                if (isInterrupted()) {
                    socket.close();
                    return;
                }
                boolean direct;
                try {
                    client = socket.accept();
                    // A client that sends nothing within a second is dropped, so it can't hold up
                    // the others.
                    client.setSoTimeout(1000);
                    // Only this first read is inspected, so a request split across packets is
                    // routed by whatever arrived first.
                    bytesRead = client.getInputStream().read(buffer);
                    client.setSoTimeout(0);
                    if (bytesRead > 0) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        stream.write(buffer, 0, bytesRead);
                        request = stream.toString("UTF-8");
                        direct = request.contains("afma-sdk")
                                || request.contains("Dalvik")
                                || request.contains("googleads")
                                || request.contains("googlesyndication")
                                || request.contains("googletagservices")
                                || request.contains("google-analytics")
                                || request.contains("adservice")
                                || request.contains("doubleclick")
                                || request.contains("doubleverify")
                                || request.contains("gstatic");
                    } else {
                        // An empty or closed first read still goes through the remote proxy, just
                        // with no chunk to forward.
                        direct = false;
                    }
                    connectionCount++;
                } catch (SocketException e) {
                    // Reached when accept or the first read fails, including after stop() closes
                    // the socket. The loop then rechecks the interrupt flag.
                    if (client != null) {
                        client.close();
                    }
                    if (!tunnelled) {
                        tunnelled = true;
                    }
                    continue;
                }
                // Ad and analytics requests are tunnelled straight to their host; everything else goes through the remote proxy over TLS.
                try {
                    if (!direct) {
                        SSLSocketFactory factory = getSslSocketFactory();
                        // Tags sockets made by this thread, so proxied traffic counts under the
                        // local port and direct traffic under the port plus one.
                        TrafficStats.setThreadStatsTag(localPort);
                        remote = factory.createSocket();
                        // The 16-second limits apply to the connect and to each later read on this
                        // socket.
                        remote.setSoTimeout(16000);
                        remote.setKeepAlive(true);
                        remote.setReuseAddress(false);
                        // The handshake also checks that the certificate names the remote host.
                        SSLParameters parameters = ((SSLSocket) remote).getSSLParameters();
                        parameters.setEndpointIdentificationAlgorithm("HTTPS");
                        ((SSLSocket) remote).setSSLParameters(parameters);
                        remote.connect(new InetSocketAddress(ProxyManager.remoteHost, ProxyManager.remotePort), 16000);
                    } else {
                        String[] lines = request.split("\\r\\n");
                        // Only CONNECT requests can go direct; plain HTTP matching the markers is
                        // dropped.
                        if (!lines[0].startsWith("CONNECT ")) {
                            client.close();
                            continue;
                        }
                        // strip "CONNECT " and " HTTP/1.x"
                        String[] hostAndPort = lines[0].substring(8, lines[0].length() - 9).split(":");
                        // For "CONNECT ads.example:443 HTTP/1.1" this leaves "ads.example:443". A
                        // line without a port makes the next index fail, and the generic catch
                        // below handles that by closing the client.
                        targetHost = hostAndPort[0];
                        targetPort = hostAndPort[1];
                        // Direct tunnels are limited to port 443; anything else is closed.
                        if (!targetPort.equals("443")) {
                            client.close();
                            continue;
                        }
                        TrafficStats.setThreadStatsTag(localPort + 1);
                        remote = new Socket(targetHost, 443);
                        // The client gets the 200 reply from here because the CONNECT line is not
                        // passed on in direct mode.
                        client.getOutputStream().write(CONNECTION_ESTABLISHED);
                        client.getOutputStream().flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    client.close();
                    if (remote != null) {
                        remote.close();
                    }
                    // Only a failed remote proxy connection signals onBlocked; a failed direct
                    // tunnel is closed silently.
                    if (!direct) {
                        new Handler(Looper.getMainLooper()).post(new BlockedNotifier(this));
                    }
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    client.close();
                    if (remote != null) {
                        remote.close();
                    }
                    continue;
                }
                // In proxy mode the first chunk was already consumed from the client, so it is
                // replayed to the remote before relaying starts.
                if (!direct && bytesRead > 0) {
                    remote.getOutputStream().write(buffer, 0, bytesRead);
                    remote.getOutputStream().flush();
                }
                // One relay per direction. Each closes both of its streams when it ends, which
                // closes the sockets and stops the other relay too.
                Thread upstream = new StreamRelay(client.getInputStream(), remote.getOutputStream(), "client", connectionCount);
                Thread downstream = new StreamRelay(remote.getInputStream(), client.getOutputStream(), "server", connectionCount);
                upstream.start();
                downstream.start();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (client != null) {
                        client.close();
                    }
                    if (remote != null) {
                        remote.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }
}
