/*
 * Fills an AutoCompleteTextView from a chosen Suggestion and puts the caret after the inserted
 * text.
 */
package unblock.websites.proxy.browser.browser.activity;

import android.widget.AutoCompleteTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unblock.websites.proxy.browser.search.SearchSuggestion;
import unblock.websites.proxy.browser.search.Suggestion;

final class AutoCompleteUpdater extends Lambda implements Function1 {
    final AutoCompleteTextView inputView;

    @Override
    public Object invoke(Object obj) {
        Suggestion suggestion = (Suggestion) obj;
        // Search suggestions insert their title, and any other suggestion inserts its URL. The
        // selection is set to that string's length, so the caret lands after the last character.
        if (suggestion instanceof SearchSuggestion) {
            this.inputView.setText(suggestion.getTitle());
            this.inputView.setSelection(suggestion.getTitle().length());
        } else {
            this.inputView.setText(suggestion.getUrl());
            this.inputView.setSelection(suggestion.getUrl().length());
        }
        return Unit.INSTANCE;
    }

    AutoCompleteUpdater(AutoCompleteTextView autoCompleteTextView) {
        // Arity 1 matches the single Suggestion argument that invoke casts.
        super(1);
        this.inputView = autoCompleteTextView;
    }
}
