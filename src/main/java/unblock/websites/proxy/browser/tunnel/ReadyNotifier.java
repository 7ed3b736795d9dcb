package unblock.websites.proxy.browser.tunnel;

/**
 * Posted to the main looper after the port is bound. A null listener is skipped.
 */
class ReadyNotifier implements Runnable {
    ReadyNotifier(ProxyServer server) {
    }

    @Override
    public void run() {
        try {
            if (ProxyServer.listener != null) {
                ProxyServer.listener.onReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
