/*
 * Stand-in for the outside platform security API (com.transsion.security.api.hap), written for
 * this module. The real manager generates and holds keys in the platform's secure storage; this
 * one generates 256-bit AES keys and keeps them Base64-encoded in the app's private
 * SharedPreferences file, so they survive a new instance. The key type is only recorded.
 */
package com.transsion.security.api.hap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.KeyGenerator;

import hyperion.hap.ICryptoManager;

public class TranCryptoManagerLite implements ICryptoManager {

    public static final Companion Companion = new Companion();

    private static final String PREFS = "hap_crypto";
    private static final String KEY_PREFIX = "key_";
    private static final String TYPE_PREFIX = "type_";

    public final Context context;

    private TranCryptoManagerLite(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public byte[] exportKey(String alias) {
        String encoded = prefs().getString(KEY_PREFIX + alias, null);
        return encoded == null ? null : Base64.decode(encoded, Base64.NO_WRAP);
    }

    @Override
    public List<String> aliases() {
        List<String> result = new ArrayList<>();
        for (String name : prefs().getAll().keySet()) {
            if (name.startsWith(KEY_PREFIX)) {
                result.add(name.substring(KEY_PREFIX.length()));
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Generates a fresh random 256-bit AES key and stores it with its type.
     */
    @Override
    public void generateKey(String alias, int type) {
        byte[] key;
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = generator.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("AES unavailable", e);
        }
        prefs().edit()
                .putString(KEY_PREFIX + alias, Base64.encodeToString(key, Base64.NO_WRAP))
                .putInt(TYPE_PREFIX + alias, type)
                .commit();
    }

    /**
     * Holds the shared instance.
     */
    public static final class Companion {

        private TranCryptoManagerLite instance;

        private Companion() {
        }

        /**
         * The shared key manager, bound to the context's application; a different application
         * (for example a new test) gets a freshly bound instance.
         */
        public synchronized ICryptoManager getInstance(Context context) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (instance == null || instance.context != app) {
                instance = new TranCryptoManagerLite(app);
            }
            return instance;
        }
    }
}
