/*
 * Stand-in for the outside widgets library (com.transsion.widgetslib), written for this module.
 * The real Utils holds layout helpers; this one tells whether the current locale is right-to-left.
 */
package com.transsion.widgetslib.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class Utils {

    /**
     * True when the default locale lays text out right to left.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
