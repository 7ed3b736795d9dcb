/*
 * Handles rewarded-ad callbacks for BrowserActivity, keeping the same opened/closed counters in
 * ProxyManager and the same showing flag as the interstitial listener. Earning a reward sets the
 * ad-free deadline. Closing clears the flag and replaces the used ad with one from
 * createRewardedAd.
 */
package unblock.websites.proxy.browser.browser.activity;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import unblock.websites.proxy.browser.proxy.ProxyManager;

public final class FullScreenAdListener extends RewardedAdCallback {
    final BrowserActivity activity;

    @Override
    public void onRewardedAdClosed() {
        BrowserActivity.setAdShowing(this.activity, false);
        BrowserActivity.setAdClosed(this.activity, true);
        // The closed ad is swapped for a newly created one stored on the activity.
        BrowserActivity.setRewardedAd(this.activity, this.activity.createRewardedAd());
        ProxyManager proxyManager = this.activity.getProxyManager();
        proxyManager.setAdClosedCount(proxyManager.getAdClosedCount() + 1);
    }

    @Override
    public void onRewardedAdFailedToShow(int errorCode) {
    }

    @Override
    public void onRewardedAdOpened() {
        ProxyManager proxyManager = this.activity.getProxyManager();
        proxyManager.setAdOpenedCount(proxyManager.getAdOpenedCount() + 1);
        BrowserActivity.setAdShowing(this.activity, true);
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        ProxyManager proxyManager = this.activity.getProxyManager();
        int currentSeconds = (int) (System.currentTimeMillis() / 1000);
        // The deadline is now plus the reward duration in epoch seconds, e.g. 500,000 + 300 =
        // 500,300. The RewardItem's own amount is not read.
        proxyManager.setAdFreeUntil(this.activity.getProxyManager().getRewardDuration() + currentSeconds);
    }

    FullScreenAdListener(BrowserActivity browserActivity) {
        super();
        this.activity = browserActivity;
    }
}
