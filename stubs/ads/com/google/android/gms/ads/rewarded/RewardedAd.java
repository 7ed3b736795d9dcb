// Stand-in for the ads SDK's RewardedAd: every load succeeds, and a shown ad rewards and closes at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    /**
     * Context and ad unit id are ignored here, while the ads SDK's RewardedAd loads from that ad
     * unit.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    // Reports loaded on the main thread
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        this.handler.post(() -> {
            this.loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    // An ad that is not loaded is not shown. A shown ad is used up: opened, rewarded, then closed.
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!this.loaded) {
            return;
        }
        this.loaded = false;
        this.handler.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        });
    }
}
