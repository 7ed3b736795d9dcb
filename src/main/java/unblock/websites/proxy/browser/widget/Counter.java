/*
 * A TextView for a single number, inflated from layout XML through the two-argument constructor;
 * show writes the number as decimal text.
 */
package unblock.websites.proxy.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a number, such as the count of open tabs; empty after reset.
 */
public class Counter extends TextView {

    public Counter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(int number) {
        setText(String.valueOf(number));
    }

    public void reset() {
        setText("");
    }
}
