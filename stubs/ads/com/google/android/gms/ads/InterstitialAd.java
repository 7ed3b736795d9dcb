// Stand-in for the ads SDK's InterstitialAd: every load succeeds, and a shown ad is closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    /**
     * The context is ignored here, while the ads SDK's InterstitialAd uses it to load and show
     * ads.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Reports loaded on the main thread
    public void loadAd(AdRequest request) {
        this.handler.post(() -> {
            this.loaded = true;
            if (this.listener != null) {
                this.listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    // An ad that is not loaded is not shown. A shown ad is used up: opened, then closed at once.
    public void show() {
        if (!this.loaded) {
            return;
        }
        this.loaded = false;
        this.handler.post(() -> {
            if (this.listener != null) {
                this.listener.onAdOpened();
                this.listener.onAdClosed();
            }
        });
    }
}
