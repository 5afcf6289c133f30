/*
 * Holds the event name for a report; getDefault names the logout event.
 */
package app.account.sdk.lib.analytics;

/**
 * Names the analytics event that a report sends.
 */
public class AnalyticsConfig {
    public String event;

    public static AnalyticsConfig getDefault() {
        AnalyticsConfig config = new AnalyticsConfig();
        config.event = "user_logout";
        return config;
    }
}
