/*
 * Gives BrowserActivity one place to act on whichever tab TabsManager reports as current; it holds
 * no tab itself and asks the manager again on each call.
 */
package unblock.websites.proxy.browser.core;

import android.webkit.WebView;

import unblock.websites.proxy.browser.view.BrowserTab;
import unblock.websites.proxy.browser.view.TabsManager;

/**
 * Acts on the current tab for the activity.
 */
public final class BrowserController {
    private final TabsManager tabsManager;

    public BrowserController(TabsManager tabsManager) {
        this.tabsManager = tabsManager;
    }

    /**
     * Starts finding the query in the current tab and returns the WebView that holds the matches:
     * findNext steps through them and clearMatches drops them. Null without a tab.
     */
    public WebView findInPage(String query) {
        BrowserTab tab = this.tabsManager.currentTab();
        if (tab != null) {
            // The search runs asynchronously, so matches may not exist yet when the WebView is
            // returned.
            tab.findAllAsync(query);
        }
        return tab;
    }
}
