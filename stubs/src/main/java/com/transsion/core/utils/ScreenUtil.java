/*
 * Stand-in for the outside core library (com.transsion.core), written for this module.
 * The real ScreenUtil converts screen units; this one does so with the system display metrics.
 */
package com.transsion.core.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class ScreenUtil {

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dip2px(float dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Scaled pixels (font size) to pixels, rounded.
     */
    public static int sp2px(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
