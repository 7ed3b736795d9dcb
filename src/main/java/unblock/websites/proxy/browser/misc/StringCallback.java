/*
 * Receives one text result; the connect sequence passes it the server's reply as JSON text.
 */
package unblock.websites.proxy.browser.misc;

public interface StringCallback {
  void onResult(String result);
}
