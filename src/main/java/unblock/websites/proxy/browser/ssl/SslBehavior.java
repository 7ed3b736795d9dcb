/*
 * The two SSL outcomes that HostBehaviorStore can record for a host.
 */
package unblock.websites.proxy.browser.ssl;

public enum SslBehavior {

   PROCEED,
   CANCEL
}
