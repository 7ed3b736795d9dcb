/*
 * Builds the default preferences once, when this class is first used, which needs AppGlobals'
 * context to be set by then.
 */
package unblock.websites.proxy.browser.utils;

import android.content.SharedPreferences;

class PreferencesHolder {
  static SharedPreferences preferences = AppGlobals.createDefaultPreferences();
}
