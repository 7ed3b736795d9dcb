/*
 * Dialog button handler that restarts the connection sequence at index 0. It reuses the activity,
 * callback, retry flag and proxy manager stored in the ConnectionRetryCallback.
 */
package unblock.websites.proxy.browser.misc;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
  final ConnectionRetryCallback callback;

  RetryClickListener(ConnectionRetryCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Utils.connectCounted(callback.activity, callback.callback, callback.allowRetry, 0, callback.handler);
  }
}
