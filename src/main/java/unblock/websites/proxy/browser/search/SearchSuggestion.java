/*
 * A suggestion whose title and url are both the typed term itself.
 */
package unblock.websites.proxy.browser.search;

/**
 * Stands for the typed term itself, to be searched for.
 */
public final class SearchSuggestion extends Suggestion {

    public SearchSuggestion(String term) {
        super(term, term);
    }
}
