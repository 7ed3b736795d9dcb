/*
 * Writes the rewarded ad's load outcome into the activity through its static setters; loadTyped
 * reads these to decide whether to ask for a new ad.
 */
package unblock.websites.proxy.browser.browser.activity;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Tracks whether the rewarded ad loaded and when loading may be retried.
 */
public final class RewardedAdLoadListener extends RewardedAdLoadCallback {
    final BrowserActivity activity;

    @Override
    public void onRewardedAdFailedToLoad(int errorCode) {
        // For example, a failure at 1,000,000 seconds with a delay of 300 lets loadTyped ask again
        // from 1,000,300 on.
        BrowserActivity.setAdLoadFailed(this.activity, true);
        // After a failure, the retry time is now in epoch seconds plus the configured delay. A
        // successful load resets it to 0.
        BrowserActivity.setAdRetryTime(this.activity, (int) (System.currentTimeMillis() / 1000) + this.activity.getProxyManager().getAdRetryDelay());
    }

    @Override
    public void onRewardedAdLoaded() {
        // A successful load clears the failure flag, so loadTyped stops asking for new ads.
        BrowserActivity.setAdLoadFailed(this.activity, false);
        BrowserActivity.setAdRetryTime(this.activity, 0);
    }

    RewardedAdLoadListener(BrowserActivity browserActivity) {
        super();
        this.activity = browserActivity;
    }
}
