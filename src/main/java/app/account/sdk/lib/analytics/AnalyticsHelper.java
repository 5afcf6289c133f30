/*
 * Forwards the config's event name and the extra bundle to the analytics service instance for the
 * given context.
 */
package app.account.sdk.lib.analytics;

import android.content.Context;
import android.os.Bundle;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Sends an analytics event through the analytics service.
 */
public class AnalyticsHelper {

    public static void report(Context context, AnalyticsConfig config, Bundle extra) {
        AthenaImpl.getInstance(context).report(config.event, extra);
    }
}
