/*
 * Sends every message at debug level to logcat under the caller's tag, and keeps no state.
 */
package unblock.websites.proxy.browser.log;

import android.util.Log;

/**
 * Writes the app's messages to the debug log.
 */
public class Logger {

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
