/*
 * Dialog button handler for declining the optional update. It keeps the server response captured
 * when the prompt was shown. It passes that response, with the ResponseHandler's stored arguments,
 * to Utils.handleCountResponse so the usual flow goes on.
 */
package unblock.websites.proxy.browser.misc;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class ProcessResponseClickListener implements DialogInterface.OnClickListener {
  final ResponseHandler responseHandler;
  final JSONObject response;

  ProcessResponseClickListener(ResponseHandler responseHandler, JSONObject response) {
    this.responseHandler = responseHandler;
    this.response = response;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      Utils.handleCountResponse(response, responseHandler.callback, responseHandler.connectionCallback, responseHandler.activity,
          responseHandler.allowRetry, responseHandler.attempt, responseHandler.handler);
    } catch (JSONException e) {
      // A JSON error while processing counts as a failed connection, so the retry logic in
      // connectionCallback takes over.
      responseHandler.connectionCallback.onResult(false);
    }
  }
}
