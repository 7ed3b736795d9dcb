/*
 * Reads and writes the proxy and ad settings in the app's shared preferences through AppGlobals.
 * It has no fields of its own, so every instance sees the same values. Each getter supplies a
 * default for a key never written: counts and times 0, ad type "I", reward 3600 s, interstitial
 * reward 1800 s and retry delay 60 s. start() hands off to the tunnel class's singleton.
 */
package unblock.websites.proxy.browser.proxy;

import unblock.websites.proxy.browser.utils.AppGlobals;

/**
 * The stored proxy and ad settings. Times are whole epoch seconds and durations whole seconds. The
 * server's values replace the defaults here once a connect succeeds.
 */
public class ProxyManager {

    public int getAdOpenedCount() {
        return AppGlobals.getPreferences().getInt("adOpenedCount", 0);
    }

    /**
     * apply() writes to disk asynchronously, but a get right afterwards already returns the new
     * value from memory.
     */
    public void setAdOpenedCount(int count) {
        AppGlobals.getPreferences().edit().putInt("adOpenedCount", count).apply();
    }

    public int getAdClosedCount() {
        return AppGlobals.getPreferences().getInt("adClosedCount", 0);
    }

    public void setAdClosedCount(int count) {
        AppGlobals.getPreferences().edit().putInt("adClosedCount", count).apply();
    }

    public int getAdFreeUntil() {
        return AppGlobals.getPreferences().getInt("adFreeUntil", 0);
    }

    public void setAdFreeUntil(int time) {
        AppGlobals.getPreferences().edit().putInt("adFreeUntil", time).apply();
    }

    public int getLastProxyStart() {
        return AppGlobals.getPreferences().getInt("lastProxyStart", 0);
    }

    public void setLastProxyStart(int time) {
        AppGlobals.getPreferences().edit().putInt("lastProxyStart", time).apply();
    }

    // "I" for interstitial ads, "R" for rewarded ads.
    public String getAdType() {
        return AppGlobals.getPreferences().getString("adType", "I");
    }

    public void setAdType(String type) {
        AppGlobals.getPreferences().edit().putString("adType", type).apply();
    }

    public int getRewardDuration() {
        return AppGlobals.getPreferences().getInt("rewardDuration", 3600);
    }

    public void setRewardDuration(int seconds) {
        AppGlobals.getPreferences().edit().putInt("rewardDuration", seconds).apply();
    }

    public int getInterstitialRewardDuration() {
        return AppGlobals.getPreferences().getInt("interstitialRewardDuration", 1800);
    }

    public void setInterstitialRewardDuration(int seconds) {
        AppGlobals.getPreferences().edit().putInt("interstitialRewardDuration", seconds).apply();
    }

    public int getAdRetryDelay() {
        return AppGlobals.getPreferences().getInt("adRetryDelay", 60);
    }

    public void setAdRetryDelay(int seconds) {
        AppGlobals.getPreferences().edit().putInt("adRetryDelay", seconds).apply();
    }

    // Starts the local tunnel unless it already listens.
    public void start() {
        // isRunning() is static on the tunnel class, so the check holds across all instances of
        // this class.
        if (!unblock.websites.proxy.browser.tunnel.ProxyManager.isRunning()) {
            unblock.websites.proxy.browser.tunnel.ProxyManager.getInstance().start();
        }
    }
}
