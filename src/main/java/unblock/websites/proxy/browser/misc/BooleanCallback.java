/*
 * Receives a single yes-or-no result, such as whether a connection attempt succeeded.
 */
package unblock.websites.proxy.browser.misc;

public interface BooleanCallback {
  void onResult(boolean result);
}
