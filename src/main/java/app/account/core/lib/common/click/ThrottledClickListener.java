/*
 * A base click listener that filters clicks by time before handing them to the subclass's
 * onViewClick.
 */
package app.account.core.lib.common.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that comes sooner than MIN_INTERVAL after the last one it let through.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    public static final long MIN_INTERVAL = 500;
    /**
     * Starting at -MIN_INTERVAL lets the very first click through, since elapsedRealtime is never
     * negative.
     */
    public long lastClickTime = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // With clicks at 1000, 1300 and 1500 ms, the first passes, the one at 1300 is dropped and
        // the one at 1500 passes; dropped clicks do not move lastClickTime.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
