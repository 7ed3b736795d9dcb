/*
 * OkHttp interceptor that passes the request on untouched and wraps the returned body in a
 * TrackingResponseBody tied to one TrackingState, so reading the body drives the Downloader's
 * progress notification.
 */
package unblock.websites.proxy.browser.download;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

public final class TrackingInterceptor implements Interceptor {

    public final TrackingState state;


    public TrackingInterceptor(TrackingState state) {
        this.state = state;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Response currentResponse = chain.proceed(chain.request());
        Response.Builder newResponseBuilder = currentResponse.newBuilder();
        newResponseBuilder.body(new TrackingResponseBody(currentResponse.body(), this.state));
        return newResponseBuilder.build();
    }
}
