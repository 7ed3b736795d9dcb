/*
 * Static holder for the application Context and the default SharedPreferences. setContext must run
 * before getPreferences is first called. PreferencesHolder builds the preferences only once, from
 * whatever context is stored at that moment.
 */
package unblock.websites.proxy.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppGlobals {

  private static Context context;

  static SharedPreferences createDefaultPreferences() {
    // Disk writes are allowed only for this lookup; closing the scope restores the earlier thread
    // policy.
    try (StrictModeScope ignored = StrictModeScope.allowDiskWrites()) {
      return PreferenceManager.getDefaultSharedPreferences(context);
    }
  }

  public static SharedPreferences getPreferences() {
    return PreferencesHolder.preferences;
  }

  public static Context getContext() {
    return context;
  }

  public static void setContext(Context context) {
    AppGlobals.context = context;
  }
}
