/*
 * Holds one Handler bound to the main looper, shared through InstanceHolder.instance so that
 * background callbacks can post UI work.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    public Handler mainHandler;

    public static class InstanceHolder {
        public static MainHandler instance = new MainHandler();
    }

    public MainHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
