/*
 * Reacts to interstitial ad callbacks from the Google Mobile Ads AdListener by writing flags and
 * counters back into the owning BrowserActivity and its ProxyManager. A load failure stores a
 * retry time in epoch seconds, and a successful load clears it. Opening and closing bump paired
 * counters and toggle the showing flag, and a click can set an ad-free deadline. Closing also
 * navigates any pending tab and immediately requests the next interstitial.
 */
package unblock.websites.proxy.browser.browser.activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import unblock.websites.proxy.browser.proxy.ProxyManager;
import unblock.websites.proxy.browser.view.BrowserTab;

public final class AdEventListener extends AdListener {
    final BrowserActivity activity;

    AdEventListener(BrowserActivity browserActivity) {
        super();
        this.activity = browserActivity;
    }


    @Override
    public void onAdFailedToLoad(int errorCode) {
        this.activity.getLogger().log("BrowserActivity", "TYREX onAdFailedToLoad errorCode=" + errorCode);
        BrowserActivity.setAdLoadFailed(this.activity, true);
        // Retry time is the current epoch second plus the ProxyManager delay. For example, at
        // 1,000,000 s with a delay of 60, the stored retry time is 1,000,060.
        BrowserActivity.setAdRetryTime(this.activity, (int) (System.currentTimeMillis() / 1000) + this.activity.getProxyManager().getAdRetryDelay());
    }

    @Override
    public void onAdLeftApplication() {
        this.activity.getLogger().log("BrowserActivity", "TYREX onAdLeftApplication");
    }

    @Override
    public void onAdLoaded() {
        this.activity.getLogger().log("BrowserActivity", "TYREX onAdLoaded");
        BrowserActivity.setAdLoadFailed(this.activity, false);
        // Zero clears any retry time left by an earlier failed load.
        BrowserActivity.setAdRetryTime(this.activity, 0);
    }

    @Override
    public void onAdOpened() {
        this.activity.getLogger().log("BrowserActivity", "TYREX onAdOpened");
        ProxyManager proxyManager = this.activity.getProxyManager();
        // Read-then-write increment of the opened counter, paired with the closed counter bumped
        // in onAdClosed.
        proxyManager.setAdOpenedCount(proxyManager.getAdOpenedCount() + 1);
        BrowserActivity.setAdShowing(this.activity, true);
    }

    @Override
    public void onAdClicked() {
        // Only ad types "I" and "R" extend the ad-free period, each adding its own duration to the
        // current epoch second. Any other type leaves adFreeUntil unchanged.
        this.activity.getLogger().log("BrowserActivity", "TYREX onAdClicked");
        // The ad-free time depends on the configured ad type
        if (this.activity.getProxyManager().getAdType().equals("I")) {
            ProxyManager proxyManager = this.activity.getProxyManager();
            proxyManager.setAdFreeUntil(((int) (System.currentTimeMillis() / 1000)) + this.activity.getProxyManager().getInterstitialRewardDuration());
        } else if (this.activity.getProxyManager().getAdType().equals("R")) {
            ProxyManager proxyManager = this.activity.getProxyManager();
            proxyManager.setAdFreeUntil(((int) (System.currentTimeMillis() / 1000)) + this.activity.getProxyManager().getRewardDuration());
        }
    }

    @Override
    public void onAdClosed() {
        this.activity.getLogger().log("BrowserActivity", "TYREX onAdClosed");
        BrowserActivity.setAdShowing(this.activity, false);
        BrowserActivity.setAdClosed(this.activity, true);
        // If a pending tab was stored on the activity, it is sent to the stored pending URL once
        // the ad closes. A null tab skips navigation.
        BrowserTab pendingTab = BrowserActivity.getPendingTab(this.activity);
        if (pendingTab != null) {
            pendingTab.loadUrl(BrowserActivity.getPendingUrl(this.activity));
        }
        // The same interstitial object is reloaded right after closing, so a new ad is requested
        // before the counter update below.
        BrowserActivity.getInterstitialAd(this.activity).loadAd(new AdRequest.Builder().build());

        ProxyManager proxyManager = this.activity.getProxyManager();
        proxyManager.setAdClosedCount(proxyManager.getAdClosedCount() + 1);
    }
}
