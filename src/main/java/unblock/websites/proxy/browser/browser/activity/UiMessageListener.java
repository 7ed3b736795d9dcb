/*
 * Ignores the string it receives and schedules an IndexedRunnable built from the activity on the
 * UI thread.
 */
package unblock.websites.proxy.browser.browser.activity;

import unblock.websites.proxy.browser.misc.StringCallback;

public final class UiMessageListener implements StringCallback {
    final BrowserActivity activity;

    @Override
    public void onResult(String str) {
        this.activity.runOnUiThread(new IndexedRunnable(6, this.activity));
    }

    UiMessageListener(BrowserActivity browserActivity) {
        this.activity = browserActivity;
    }
}
