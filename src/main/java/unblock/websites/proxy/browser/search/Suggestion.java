/*
 * Holds an immutable title and url; the text shown comes from toString and the address to open
 * from getUrl.
 */
package unblock.websites.proxy.browser.search;

/**
 * One entry of the search box's drop-down: a page opened before.
 */
public class Suggestion {
    private final String title;
    private final String url;

    public Suggestion(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    // The drop-down shows this text.
    @Override
    public String toString() {
        return this.title;
    }
}
