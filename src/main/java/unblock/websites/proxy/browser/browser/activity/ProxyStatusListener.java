/*
 * Reacts to proxy readiness and blocking for BrowserActivity. When ready, it starts the proxy,
 * records the start time in epoch seconds, applies the proxy to the current tab and reloads it.
 * When blocked, it either reconnects or reloads the current URL, depending on how long ago the
 * proxy last started.
 */
package unblock.websites.proxy.browser.browser.activity;

import unblock.websites.proxy.browser.misc.Utils;
import unblock.websites.proxy.browser.tunnel.ProxyListener;
import unblock.websites.proxy.browser.view.BrowserTab;

public final class ProxyStatusListener implements ProxyListener {
    final BrowserActivity activity;

    @Override
    public void onReady() {
        this.activity.proxyStarter.startProxy(this.activity);
        this.activity.getProxyManager().setLastProxyStart((int) (System.currentTimeMillis() / 1000));
        BrowserTab tab = this.activity.getTabsManager().currentTab();
        if (tab != null) {
            // The proxy is applied to the tab before the reload below, so the reload follows the
            // new setup.
            tab.applyProxy();
        }
        BrowserTab currentTab = this.activity.getTabsManager().currentTab();
        if (currentTab != null) {
            currentTab.reload();
        }
    }

    @Override
    public void onBlocked() {
        BrowserActivity browserActivity = this.activity;
        // Reconnect only when the last proxy start is older than 34 seconds
        if (System.currentTimeMillis() / 1000 - browserActivity.getProxyManager().getLastProxyStart() > 34) {
            // Example: last start at 1,000 and now 1,040 gives 40 > 34, so a counted reconnect
            // runs and reports to a UiMessageListener. At 1,030 the tab instead reloads its own
            // URL.
            Utils.connectCounted(browserActivity, new UiMessageListener(browserActivity), false, 0, browserActivity.getProxyManager());
        } else {
            // With no current tab, the blocked event is dropped.
            BrowserTab tab = browserActivity.tabsManager.currentTab();
            if (tab != null) {
                tab.loadUrl(browserActivity.tabsManager.currentTab().getUrl());
            }
        }
    }

    ProxyStatusListener(BrowserActivity browserActivity) {
        this.activity = browserActivity;
    }
}
