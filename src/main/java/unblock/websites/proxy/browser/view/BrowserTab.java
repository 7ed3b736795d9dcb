/*
 * A WebView for one tab, wired at construction to the app's shared stores. The WebViewClient sends
 * certificate errors to answerSslError. The WebChromeClient saves each favicon in the background
 * and has Palette extract its colours for the listener. The download listener routes page
 * downloads to a confirmation prompt. answerSslError consults the BehaviorStore, keyed by the
 * error's url, and every branch ends in exactly one call to proceed or cancel on the handler.
 */
package unblock.websites.proxy.browser.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.palette.graphics.Palette;

import io.reactivex.schedulers.Schedulers;

import unblock.websites.proxy.browser.BrowserApp;
import unblock.websites.proxy.browser.download.WebDownloadListener;
import unblock.websites.proxy.browser.ssl.BehaviorStore;
import unblock.websites.proxy.browser.ssl.CancelDecision;
import unblock.websites.proxy.browser.ssl.ProceedDecision;
import unblock.websites.proxy.browser.ssl.SslBehavior;
import unblock.websites.proxy.browser.ssl.SslDecision;
import unblock.websites.proxy.browser.ssl.SslErrorDecision;

/**
 * One tab: a WebView that answers SSL errors from the remembered choices, saves the favicons it
 * receives and colours the toolbar from them, and offers downloads.
 */
public final class BrowserTab extends WebView {

    public BrowserTab(Activity activity, BrowserApp app, Palette.PaletteAsyncListener iconListener) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                answerSslError(activity, app.behaviorStore, handler, error);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // The save runs on the io scheduler and its result is not observed; view.getUrl()
                // is the page shown when the icon arrives.
                app.faviconManager.saveFavicon(icon, view.getUrl()).subscribeOn(Schedulers.io()).subscribe();
                // generate runs off the main thread and hands the palette to the listener
                // afterwards, so the colouring lags the icon.
                Palette.from(icon).generate(iconListener);
            }
        });
        setDownloadListener(new WebDownloadListener(activity, app.downloadController, app.downloadConfig));
    }

    /**
     * Drops what the tab loaded before the proxy was ready, so the reload that follows goes through
     * the tunnel.
     */
    public void applyProxy() {
        clearCache(true);
    }

    static void answerSslError(Activity activity, BehaviorStore store, SslErrorHandler handler, SslError error) {
        String url = error.getUrl();
        SslBehavior behavior = store.getBehavior(url);
        // Only a stored PROCEED or CANCEL is acted on directly; any other result from the store
        // falls through to the dialog.
        SslDecision decision = behavior == SslBehavior.PROCEED ? ProceedDecision.instance
                : behavior == SslBehavior.CANCEL ? CancelDecision.instance : new SslErrorDecision(error);
        if (decision instanceof ProceedDecision) {
            handler.proceed();
        } else if (decision instanceof CancelDecision) {
            handler.cancel();
        } else {
            // No choice yet for this host: ask, and remember the answer for the host.
            new AlertDialog.Builder(activity)
                    .setTitle("Security warning")
                    .setMessage("The certificate of " + url + " is not trusted. Continue anyway?")
                    .setCancelable(false)
                    .setPositiveButton("Continue", (dialog, which) -> {
                        // The dialog is not cancelable, so one of its buttons always answers the
                        // handler. The choice is stored before answering, so later errors on the
                        // same url skip the dialog.
                        store.setBehavior(url, SslBehavior.PROCEED);
                        handler.proceed();
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        store.setBehavior(url, SslBehavior.CANCEL);
                        handler.cancel();
                    })
                    .show();
        }
    }
}
