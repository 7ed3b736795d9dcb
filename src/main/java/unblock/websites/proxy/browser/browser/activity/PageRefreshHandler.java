/*
 * Reloads the activity's current tab when invoked, ignoring the argument it receives.
 */
package unblock.websites.proxy.browser.browser.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unblock.websites.proxy.browser.view.BrowserTab;

final class PageRefreshHandler extends Lambda implements Function1 {
    final BrowserActivity activity;

    @Override
    public Object invoke(Object obj) {
        BrowserTab tab = this.activity.getTabsManager().currentTab();
        // With no current tab, nothing happens.
        if (tab != null) {
            tab.reload();
        }
        return Unit.INSTANCE;
    }

    PageRefreshHandler(BrowserActivity browserActivity) {
        // Arity 1 because callers pass one value, even though invoke never reads it.
        super(1);
        this.activity = browserActivity;
    }
}
