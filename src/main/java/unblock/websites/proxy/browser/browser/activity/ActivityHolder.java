/*
 * Wraps the browser activity in one package-visible field, for listeners built during its setup.
 */
package unblock.websites.proxy.browser.browser.activity;

/**
 * Hands the activity to a listener that is made before the activity can be named in it.
 */
public final class ActivityHolder {
    BrowserActivity activity;

    public ActivityHolder(BrowserActivity activity) {
        this.activity = activity;
    }
}
