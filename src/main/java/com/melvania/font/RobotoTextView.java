/*
 * A TextView subclass with no behaviour of its own: each of its three constructors only passes its
 * arguments to the matching TextView constructor.
 */
package com.melvania.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
