/*
 * Receives downloads started in a tab's WebView and holds what the confirmation step needs: the
 * activity that shows the dialog, the DownloadController and the download settings. These are
 * public final fields, read by DownloadPrompt and the listener it creates.
 */
package unblock.websites.proxy.browser.download;

import android.app.Activity;
import android.webkit.DownloadListener;

import unblock.websites.proxy.browser.config.downloads.DownloadConfig;

/**
 * Set on every tab's WebView: a download the page starts is first confirmed in a DownloadPrompt.
 */
public class WebDownloadListener implements DownloadListener {

    public final DownloadController downloadController;
    public final Activity activity;
    public final DownloadConfig preferences;

    public WebDownloadListener(Activity activity, DownloadController downloadController, DownloadConfig preferences) {
        this.activity = activity;
        this.downloadController = downloadController;
        this.preferences = preferences;
    }

    /**
     * A new prompt is made for each download, so each download gets its own dialog.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Nothing is fetched until the user confirms.
        new DownloadPrompt(this).show(url, userAgent, contentDisposition, mimetype);
    }
}
