/*
 * Decides what happens after a connection attempt reports back. A true result shows a message
 * asking the user to check the connection, and a false result moves to the next candidate or
 * offers a retry. It reads and resets static state in Utils: hostList, certificateList, hostTable
 * and attemptIndex. RetryClickListener and FinishClickListener later read this object's fields
 * when a dialog button is pressed.
 */
package unblock.websites.proxy.browser.misc;

import android.app.Activity;

import java.util.ArrayList;

import unblock.websites.proxy.browser.proxy.ProxyManager;

final class ConnectionRetryCallback implements BooleanCallback {
  /**
   * Index of the candidate just tried; the next try uses attempt + 1.
   */
  final int attempt;
  final Activity activity;
  final StringCallback callback;
  final boolean allowRetry;
  final ProxyManager handler;

  ConnectionRetryCallback(int attempt, Activity activity, StringCallback callback, boolean allowRetry, ProxyManager handler) {
    this.attempt = attempt;
    this.activity = activity;
    this.callback = callback;
    this.allowRetry = allowRetry;
    this.handler = handler;
  }

  @Override
  public void onResult(boolean result) {
    if (result) {
      // A true result is answered with a message whose button restarts the whole sequence at index
      // 0.
      Utils.showMessage(activity, "Connection", "Please check your internet connection!",
          new RetryClickListener(this));
    } else {
      if (Utils.hostList.size() > 0) {
        // Example: with three hosts, attempt 1 goes on to index 2, while attempt 2 equals size -
        // 1, so the host list is used up.
        if (Utils.hostList.size() != attempt + 1) {
          Utils.connectCounted(activity, callback, allowRetry, attempt + 1, handler);
        } else {
          // Emptying both lists sends later calls down the hostTable branch, and the next table
          // index comes from Utils.attemptIndex rather than attempt.
          Utils.hostList = new ArrayList<>();
          Utils.certificateList = new ArrayList<>();
          if (Utils.hostTable.length != Utils.attemptIndex + 1) {
            Utils.connectCounted(activity, callback, allowRetry, Utils.attemptIndex + 1, handler);
          } else {
            Utils.showChoice(activity, "TRY AGAIN", "Could not establish connection! Would you like to retry?",
                new RetryClickListener(this), new FinishClickListener(this));
          }
        }
      } else {
        // With no loaded hosts, attempt walks hostTable directly until its last entry has failed.
        if (Utils.hostTable.length != attempt + 1) {
          Utils.connectCounted(activity, callback, allowRetry, attempt + 1, handler);
        } else {
          Utils.showChoice(activity, "TRY AGAIN", "Could not establish connection! Would you like to retry?",
              new RetryClickListener(this), new FinishClickListener(this));
        }
      }
    }
  }
}
