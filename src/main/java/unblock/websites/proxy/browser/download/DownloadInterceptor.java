/*
 * OkHttp interceptor that lets the request proceed unchanged and swaps the response body for a
 * DownloadResponseBody sharing one DownloadState, so reading the body feeds progress tracking.
 */
package unblock.websites.proxy.browser.download;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

public final class DownloadInterceptor implements Interceptor {

    public final DownloadState state;

    public DownloadInterceptor(DownloadState state) {
        this.state = state;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        // Status and headers stay as received; only the body is replaced.
        Response currentResponse = chain.proceed(chain.request());
        Response.Builder newResponseBuilder = currentResponse.newBuilder();
        newResponseBuilder.body(new DownloadResponseBody(currentResponse.body(), this.state));
        return newResponseBuilder.build();

    }
}
