/*
 * Supplies the download folder that DownloadController uses, stored in the app's shared
 * preferences under one key.
 */
package unblock.websites.proxy.browser.config.downloads;

import unblock.websites.proxy.browser.utils.AppGlobals;
import unblock.websites.proxy.browser.utils.StorageUtils;

/**
 * The download folder setting, kept in the default preferences.
 */
public class DownloadConfig {

    private static final String KEY_DOWNLOAD_LOCATION = "downloadLocation";

    public DownloadConfig() {
    }

    /**
     * Read on every call, so a changed setting applies to the next download; unset gives the
     * public Downloads folder.
     */
    public String getDownloadDirectory() {
        // The stored text is returned as it is; DownloadController normalizes the path before
        // using it.
        return AppGlobals.getPreferences().getString(KEY_DOWNLOAD_LOCATION, StorageUtils.downloadPath);
    }
}
