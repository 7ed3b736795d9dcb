/*
 * Parses the server's reply to a connection request and routes it. A reply starting with "[" is
 * loaded into Utils as a host list, and connecting restarts at index 0. Any other reply is read as
 * a JSON object, and its status and message choose between an update prompt, normal processing by
 * Utils.handleCountResponse, or a failure sent to connectionCallback. The update listeners read
 * this handler's fields when their button is pressed.
 */
package unblock.websites.proxy.browser.misc;

import android.app.Activity;

import org.json.JSONObject;

import unblock.websites.proxy.browser.proxy.ProxyManager;

final class ResponseHandler implements StringCallback {
  final Activity activity;
  final StringCallback callback;
  final boolean allowRetry;
  final ProxyManager handler;
  final BooleanCallback connectionCallback;
  final int attempt;

  ResponseHandler(Activity activity, StringCallback callback, boolean allowRetry, ProxyManager handler,
                  BooleanCallback connectionCallback, int attempt) {
    this.activity = activity;
    this.callback = callback;
    this.allowRetry = allowRetry;
    this.handler = handler;
    this.connectionCallback = connectionCallback;
    this.attempt = attempt;
  }

  @Override
  public void onResult(String result) {
    try {
      // A null result throws here and is caught below, so it counts as a failure.
      if (result.startsWith("[")) {
        Utils.loadHosts(result);
        Utils.connectCounted(activity, callback, allowRetry, 0, handler);
      } else {
        JSONObject object = new JSONObject(result);
        // Status 0 marks an error reply; any other status goes on to normal processing.
        if (object.getInt("status") == 0) {
          String msg = object.getString("message");
          if (msg.equals("Update Required")) {
            // A true forceToUpdate gives a single-button message. A false one gives a choice, and
            // declining still processes this same object.
            if (object.getBoolean("forceToUpdate")) {
              Utils.showMessage(activity, "INFO", "New version is available. Please update the application to continue...",
                  new ForcedUpdateClickListener(this));
            } else {
              Utils.showChoice(activity, "INFO", "New version is available. Would you like to update the application?",
                  new OptionalUpdateClickListener(this), new ProcessResponseClickListener(this, object));
            }
          } else {
            // Any other message with status 0 is a failed attempt.
            connectionCallback.onResult(false);
          }

        } else {
          Utils.handleCountResponse(object, callback, connectionCallback, activity, allowRetry, attempt, handler);
        }
      }
    } catch (Exception e) {
      // A missing key, a bad type or unparsable text also ends here, so connectionCallback decides
      // whether to retry.
      connectionCallback.onResult(false);
    }
  }
}
