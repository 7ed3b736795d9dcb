package unblock.websites.proxy.browser.download;

import i.l0;
import i.z0;

/**
 * Passes type and length through unchanged and counts bytes only while the body is read.
 */
class DownloadResponseBody extends z0 {

    final z0 body;
    final DownloadState state;
    private j.i_2 bufferedSource;

    DownloadResponseBody(z0 reponseBody, DownloadState state) {
        this.body = reponseBody;
        this.state = state;
    }

    @Override
    public l0 w() {
        return this.body.w();
    }

    @Override
    public long s() {
        return this.body.s();
    }

    /**
     * Built once and cached, so every read goes through the same ProgressSource and its byte
     * total.
     */
    @Override
    public j.i_2 E() {
        if (this.bufferedSource == null) {
            this.bufferedSource = j.t.d(new ProgressSource(this, this.body.E()));
        }
        return this.bufferedSource;
    }
}
