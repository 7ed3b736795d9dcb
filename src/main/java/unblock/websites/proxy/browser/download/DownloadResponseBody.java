/*
 * Response body wrapper that reports the wrapped body's type and length unchanged and reads
 * through a ProgressSource, which updates the DownloadState held here.
 */
package unblock.websites.proxy.browser.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

class DownloadResponseBody extends ResponseBody {

    final ResponseBody body;
    final DownloadState state;
    private BufferedSource bufferedSource;

    DownloadResponseBody(ResponseBody reponseBody, DownloadState state) {
        this.body = reponseBody;
        this.state = state;
    }

    @Override
    public MediaType contentType() {
        return this.body.contentType();
    }

    @Override
    public long contentLength() {
        return this.body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built on first call and cached, so repeated calls to source() share one ProgressSource
        // and its running byte count.
        if (this.bufferedSource == null) {
            this.bufferedSource = Okio.buffer(new ProgressSource(this, this.body.source()));
        }
        return this.bufferedSource;
    }
}
