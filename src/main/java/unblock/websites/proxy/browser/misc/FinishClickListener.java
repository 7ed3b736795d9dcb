/*
 * Dialog button handler that exits the app through the activity kept by the
 * ConnectionRetryCallback that created it.
 */
package unblock.websites.proxy.browser.misc;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
  final ConnectionRetryCallback callback;

  FinishClickListener(ConnectionRetryCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Utils.exitApp(callback.activity);
  }
}
