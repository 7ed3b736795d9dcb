/*
 * Runs on the main thread to call the listener's onBlocked, reading the listener when it runs and
 * printing any exception it throws.
 */
package unblock.websites.proxy.browser.tunnel;

class BlockedNotifier implements Runnable {
    BlockedNotifier(ProxyServer server) {
    }

    @Override
    public void run() {
        try {
            if (ProxyServer.listener != null) {
                ProxyServer.listener.onBlocked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
