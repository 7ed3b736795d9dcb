/*
 * Shows a confirmation dialog for a download the page started, titled with a file name guessed
 * from the url, the Content-Disposition header and the MIME type. The Download button hands the
 * request details and the page's cookies to a DownloadConfirmListener, and Cancel does nothing.
 */
package unblock.websites.proxy.browser.download;

import android.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import unblock.websites.proxy.browser.utils.NoOpClickListener;

/**
 * Asks whether to download a file, naming it.
 */
public final class DownloadPrompt {

    /**
     * Its activity hosts the dialog, and the confirm listener reaches the rest through this field.
     */
    final WebDownloadListener listener;

    DownloadPrompt(WebDownloadListener listener) {
        this.listener = listener;
    }

    void show(String url, String userAgent, String contentDisposition, String mimetype) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // The page's cookies go with the request, so downloads behind a login still work.
        String cookies = CookieManager.getInstance().getCookie(url);
        new AlertDialog.Builder(this.listener.activity)
                .setTitle(fileName)
                .setPositiveButton("Download",
                        new DownloadConfirmListener(this, url, userAgent, contentDisposition, mimetype, cookies))
                .setNegativeButton("Cancel", NoOpClickListener.instance)
                .show();
    }
}
