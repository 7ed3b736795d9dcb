/*
 * Path helpers, plus the public Downloads directory path, which is resolved once when the class
 * loads.
 */
package unblock.websites.proxy.browser.utils;

import android.os.Environment;

public final class StorageUtils {

  public static final String downloadPath =
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

  /**
   * Adds a leading and a trailing slash where missing, so "a/b" becomes "/a/b/" and null or empty
   * input gives "/".
   */
  public static String normalizePath(String path) {
    if (path == null || path.length() == 0)
      return "/";
    if (path.charAt(path.length() - 1) != '/')
      path = path + "/";
    if (path.charAt(0) != '/')
      path = "/" + path;
    return path;
  }

  public static long megabytesToBytes(long megabytes) {
    // Example: 2 gives 2097152. The result is a long, so inputs above Long.MAX_VALUE / 1048576
    // overflow.
    return megabytes * 1024 * 1024;
  }
}
