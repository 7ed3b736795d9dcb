/*
 * Starts a find-in-page search for a typed query and shows the search bar with its navigation
 * buttons. The find results come from the activity's BrowserController and are stored on the
 * activity, or null when no controller exists. The activity itself handles clicks on the next,
 * back and quit buttons.
 */
package unblock.websites.proxy.browser.browser.activity;

import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unblock.websites.proxy.browser.R;
import unblock.websites.proxy.browser.core.BrowserController;

final class SearchQueryHandler extends Lambda implements Function1 {
    final BrowserActivity activity;

    @Override
    public Object invoke(Object obj) {
        String query = (String) obj;
        // Only the empty string is skipped; a whitespace-only query still runs a search.
        if (query.length() > 0) {
            BrowserActivity browserActivity = this.activity;
            BrowserController controller = BrowserActivity.getBrowserController(browserActivity);
            BrowserActivity.setFindResults(browserActivity, controller != null ? controller.findInPage(query) : null);
            browserActivity.findCachedViewById(R.id.search_bar).setVisibility(View.VISIBLE);
            ((TextView) browserActivity.findViewById(R.id.search_query)).setText(browserActivity.getResources().getString(R.string.search_in_page_query, query));
            // Listeners are attached on every non-empty query, and setting the activity again
            // replaces the earlier listener.
            browserActivity.findViewById(R.id.button_next).setOnClickListener(browserActivity);
            browserActivity.findViewById(R.id.button_back).setOnClickListener(browserActivity);
            browserActivity.findViewById(R.id.button_quit).setOnClickListener(browserActivity);
        }
        return Unit.INSTANCE;
    }

    SearchQueryHandler(BrowserActivity browserActivity) {
        super(1);
        this.activity = browserActivity;
    }
}
