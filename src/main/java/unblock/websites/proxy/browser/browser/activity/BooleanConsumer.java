/*
 * Forwards items of a Boolean stream to BrowserActivity.handleEvent, acting only on true.
 */
package unblock.websites.proxy.browser.browser.activity;

import io.reactivex.functions.Consumer;

final class BooleanConsumer implements Consumer {
    final BrowserActivity activity;

    @Override
    public void accept(Object obj) {
        Boolean value = (Boolean) obj;
        // False is ignored. A null Boolean would throw here when unboxed.
        if (value) {
            this.activity.handleEvent();
        }
    }

    BooleanConsumer(BrowserActivity browserActivity) {
        this.activity = browserActivity;
    }
}
