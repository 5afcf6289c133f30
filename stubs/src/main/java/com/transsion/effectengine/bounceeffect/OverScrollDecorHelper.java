/*
 * Stand-in for the outside effect-engine library (com.transsion.effectengine), written for this
 * module. The real helper adds a bounce effect to a list; this one turns the platform over-scroll
 * effect on.
 */
package com.transsion.effectengine.bounceeffect;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecorHelper {

    /**
     * Lets the list be pulled past its edges. The orientation (0 vertical) needs nothing extra
     * here, since the platform effect follows the list's own scrolling direction.
     */
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
