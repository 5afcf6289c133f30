/*
 * Stand-in for the outside widgets library (com.transsion.widgetslib), written for this module.
 * The real view is a NestedScrollView with a bouncy over-scroll; this one only turns the
 * platform over-scroll effect on.
 */
package com.transsion.widgetslib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView usable from XML whose over-scroll can be switched on.
 */
public class OverBoundNestedScrollView extends NestedScrollView {

    public OverBoundNestedScrollView(Context context) {
        super(context);
    }

    public OverBoundNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the content be pulled past its edges, showing the over-scroll effect.
     */
    public void setUpOverScroll() {
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
