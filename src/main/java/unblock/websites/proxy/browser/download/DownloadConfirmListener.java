/*
 * Dialog button handler that starts a download once the user confirms it. It holds the request
 * details captured when the prompt was built. On the positive button it passes them, with the
 * activity and preferences held by the prompt's WebDownloadListener, to that listener's download
 * controller.
 */
package unblock.websites.proxy.browser.download;

import android.content.DialogInterface;

public final class DownloadConfirmListener implements DialogInterface.OnClickListener {

    public final DownloadPrompt prompt;
    public final String url, userAgent, contentDisposition, mimetype, cookies;

    public DownloadConfirmListener(DownloadPrompt prompt, String url, String userAgent, String contentDisposition,
                                   String mimetype, String cookies) {
        this.prompt = prompt;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimetype = mimetype;
        this.cookies = cookies;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Negative and neutral clicks start nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            WebDownloadListener listener = prompt.listener;
            listener.downloadController.startDownload(listener.activity, listener.preferences,
                    url, userAgent, contentDisposition, mimetype, cookies);
        }
    }

}
