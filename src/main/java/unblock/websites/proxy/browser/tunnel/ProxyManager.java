/*
 * Holds the single ProxyServer thread and the remote and local ports it shares through static
 * fields. getInstance creates the thread but doesn't start it, and none of these methods
 * synchronize.
 */
package unblock.websites.proxy.browser.tunnel;

public final class ProxyManager {
    private static ProxyServer proxyServer = null;
    public static String remoteHost;
    public static int remotePort = 0;
    public static int localPort = 0;

    public static ProxyServer getInstance() {
        if (proxyServer == null) {
            proxyServer = new ProxyServer();
        }
        return proxyServer;
    }

    /**
     * Running means a thread exists and the shared server socket is bound and open.
     */
    public static final boolean isRunning() {
        return proxyServer != null && ProxyServer.serverSocket != null && ProxyServer.serverSocket.isBound() && !ProxyServer.serverSocket.isClosed();
    }

    /**
     * Closing the socket first breaks a blocked accept so the thread can reach its interrupt
     * check; errors are swallowed.
     */
    public static void stop() {
        try {
            if (proxyServer != null) {
                if (ProxyServer.serverSocket != null) {
                    ProxyServer.serverSocket.close();
                }
                proxyServer.interrupt();
                proxyServer = null;
            }
        } catch (Exception e) {
        }
    }
}
