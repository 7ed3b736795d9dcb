/*
 * Drives the connect sequence that asks a config server for the remote proxy, and keeps its state
 * in static fields shared across calls. connectCounted picks the server for an attempt and starts
 * a FetchTask with a ResponseHandler and a ConnectionRetryCallback that carry the same attempt
 * number. handleCountResponse reads a reply, points the tunnel at the host and port it names and
 * stores the ad settings. Once loadHosts has filled the server list, attempt numbers index that
 * list instead of hostTable.
 */
package unblock.websites.proxy.browser.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unblock.websites.proxy.browser.proxy.ProxyManager;
import unblock.websites.proxy.browser.utils.Base91Encoder;

/**
 * The connection sequence that asks the config servers for a remote proxy, and its dialogs.
 */
public final class Utils {
  /**
   * The config servers' URLs, filled by the Application from the host_table resource.
   */
  public static String[] hostTable;
  /**
   * The hostTable entry whose reply filled hostList.
   */
  public static int attemptIndex;
  /**
   * Server URLs from the last loadHosts; while non-empty, they take precedence over hostTable.
   */
  public static List<String> hostList = new ArrayList<>();
  /**
   * The PEM bytes of the CA each hostList entry is trusted by, at the same index.
   */
  public static List<byte[]> certificateList = new ArrayList<>();
  /**
   * True while a FetchTask runs.
   */
  public static boolean active;

  /**
   * With hosts loaded, attempt indexes hostList and trusts only that host's CA; otherwise it
   * indexes hostTable, remembered in attemptIndex, with the default trust.
   */
  public static void connectCounted(Activity activity, StringCallback callback, boolean allowRetry, int attempt,
                                    ProxyManager manager) {
    // attempt must lie within whichever list is chosen, or the lookup throws. For example, with
    // two entries in hostList, attempt 1 uses the second host and its CA, and attemptIndex keeps
    // its earlier value.
    String url;
    byte[] ca;
    if (hostList.size() > 0) {
      url = hostList.get(attempt);
      ca = certificateList.get(attempt);
    } else {
      attemptIndex = attempt;
      url = hostTable[attempt];
      ca = null;
    }
    // The same attempt number goes to the retry callback and to the handler, so both refer to the
    // server chosen above.
    ConnectionRetryCallback retry = new ConnectionRetryCallback(attempt, activity, callback, allowRetry, manager);
    new FetchTask(activity, new ResponseHandler(activity, callback, allowRetry, manager, retry, attempt), retry).execute(url, ca);
  }

  /**
   * Replaces both lists from a JSON array of {"url": ..., "ca": PEM}. A bad entry leaves the old
   * lists in place.
   */
  public static void loadHosts(String json) throws JSONException {
    // Throws JSONException on input that is not an array, or on an entry without a string url or
    // ca. The new lists are built aside and assigned only at the end, which is why a failure keeps
    // the old ones. An empty array empties both lists, so connectCounted falls back to hostTable.
    JSONArray array = new JSONArray(json);
    List<String> hosts = new ArrayList<>();
    List<byte[]> certificates = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject entry = array.getJSONObject(i);
      hosts.add(entry.getString("url"));
      certificates.add(entry.getString("ca").getBytes(StandardCharsets.UTF_8));
    }
    hostList = hosts;
    certificateList = certificates;
  }

  // Replies are base91 text of UTF-8 bytes.
  public static String decode(String reply) {
    return new String(Base91Encoder.decode(reply.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
  }

  /**
   * A reply with the remote proxy's host and port points the tunnel there, stores the ad settings
   * it carries and hands the reply on; a reply without them is a failed attempt.
   */
  public static void handleCountResponse(JSONObject reply, StringCallback callback, BooleanCallback connectionCallback,
                                         Activity activity, boolean allowRetry, int attempt, ProxyManager manager)
      throws JSONException {
    // isNull is true both for a missing key and for an explicit JSON null, so either counts as a
    // failed attempt and nothing is stored.
    if (reply.isNull("host") || reply.isNull("port")) {
      connectionCallback.onResult(false);
      return;
    }
    // getInt throws JSONException for a non-numeric port, and this happens before anything is
    // stored.
    String host = reply.getString("host");
    int port = reply.getInt("port");
    // The tunnel's static fields hold the target; that tunnel class is not the ProxyManager
    // parameter, which only stores settings.
    unblock.websites.proxy.browser.tunnel.ProxyManager.remoteHost = host;
    unblock.websites.proxy.browser.tunnel.ProxyManager.remotePort = port;
    // Ad settings missing from the reply keep their stored values.
    if (!reply.isNull("adType")) {
      manager.setAdType(reply.getString("adType"));
    }
    if (!reply.isNull("rewardDuration")) {
      manager.setRewardDuration(reply.getInt("rewardDuration"));
    }
    if (!reply.isNull("interstitialRewardDuration")) {
      manager.setInterstitialRewardDuration(reply.getInt("interstitialRewardDuration"));
    }
    if (!reply.isNull("adRetryDelay")) {
      manager.setAdRetryDelay(reply.getInt("adRetryDelay"));
    }
    // The reply goes to the callback only after the tunnel target and the settings are stored.
    callback.onResult(reply.toString());
  }

  /**
   * Not cancelable, so the dialog closes only through OK; a null listener just dismisses it.
   */
  public static void showMessage(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
        .setPositiveButton("OK", listener).show();
  }

  public static void showChoice(Activity activity, String title, String message, DialogInterface.OnClickListener yes,
                                DialogInterface.OnClickListener no) {
    new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
        .setPositiveButton("Yes", yes).setNegativeButton("No", no).show();
  }

  // Finishes every activity of the app's task.
  public static void exitApp(Activity activity) {
    activity.finishAffinity();
  }
}
