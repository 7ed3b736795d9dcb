/*
 * Main-thread callbacks: onReady after binding, onBlocked when a remote connection fails.
 */
package unblock.websites.proxy.browser.tunnel;

public interface ProxyListener {
    void onBlocked();

    void onReady();
}
