/*
 * Response body wrapper that keeps the wrapped body's type and length and streams it through a
 * TrackingSource reporting to the TrackingState held here.
 */
package unblock.websites.proxy.browser.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

class TrackingResponseBody extends ResponseBody {

    final ResponseBody body;
    final TrackingState tracker;
    private BufferedSource bufferedSource;

    TrackingResponseBody(ResponseBody reponseBody, TrackingState tracker) {
        this.body = reponseBody;
        this.tracker = tracker;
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
        // Created on first call and cached, so every caller reads the same TrackingSource and its
        // byte total adds up across reads.
        if (this.bufferedSource == null) {
            this.bufferedSource = Okio.buffer(new TrackingSource(this, this.body.source()));
        }
        return this.bufferedSource;
    }
}
