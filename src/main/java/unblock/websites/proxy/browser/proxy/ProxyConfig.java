package unblock.websites.proxy.browser.proxy;

/**
 * What ProxyStarter is built with; it carries nothing yet.
 */
public class ProxyConfig {
}
