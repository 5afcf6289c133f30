/*
 * Stand-in for the outside platform security API (com.transsion.security.api.hap), written for
 * this module. The real store keeps strings in the platform's protected storage; this one keeps
 * them in the app's private SharedPreferences file, so a new instance reads what was saved.
 */
package com.transsion.security.api.hap;

import android.content.Context;
import android.content.SharedPreferences;

import hyperion.hap.IStoreManager;

public class TranStoreManagerLite implements IStoreManager {

    public static final Companion Companion = new Companion();

    private static final String PREFS = "hap_store";

    public final Context context;

    private TranStoreManagerLite(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void saveString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    @Override
    public String loadString(String key) {
        return prefs().getString(key, null);
    }

    /**
     * Holds the shared instance.
     */
    public static final class Companion {

        private TranStoreManagerLite instance;

        private Companion() {
        }

        /**
         * The shared store, bound to the context's application; a different application (for
         * example a new test) gets a freshly bound instance.
         */
        public synchronized IStoreManager getInstance(Context context) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (instance == null || instance.context != app) {
                instance = new TranStoreManagerLite(app);
            }
            return instance;
        }
    }
}
