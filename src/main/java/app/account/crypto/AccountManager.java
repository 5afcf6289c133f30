/*
 * Keeps the account, its tokens and a key-upload flag as strings in a store manager reached
 * through the application context, and manages a named signature key through a crypto manager.
 * Account and Config travel as Gson JSON under fixed keys; the upload flag is also kept as a
 * separate "true"/"false" string. The storage field is filled once by ensureStore from the first
 * non-null Context. getConfig, getLinkedBd and the signature-key methods never fill it, so they
 * give null or empty results until a Context-taking method has run. ManagerHolder holds the shared
 * instance.
 */
package app.account.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.security.api.hap.TranCryptoManagerLite;
import com.transsion.security.api.hap.TranStoreManagerLite;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

import hyperion.hap.ICryptoManager;
import hyperion.hap.IStoreManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.KeyGenerator;

public class AccountManager {

    /**
     * Cast to ContextStore by every store access, so it must hold a ContextStore.
     */
    public StoreHandle storage;
    public CipherParams cipherParams;

    /**
     * Does nothing for a null context or once storage is set; the second check, under the lock,
     * stops a thread that waited on the lock from replacing a store created meanwhile.
     */
    public void ensureStore(Context context) {
        if (context != null && storage == null) {
            synchronized (this) {
                if (storage == null) {
                    storage = new ContextStore(context);
                }
            }
        }
    }

    /**
     * Built on the first call and cached, so every later call on this instance returns the same
     * key and IV.
     */
    public CipherParams getCipherParams() {
        if (cipherParams == null) {
            String transform = "AES/CBC/PKCS5Padding";
            byte[] key = null;
            // 16 bytes matches the AES block size that CBC needs for its IV.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                key = keyGenerator.generateKey().getEncoded();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            cipherParams = new CipherParams(transform, key, iv);
        }
        return cipherParams;
    }

    /**
     * Writes an empty string instead of removing the entry; getAccount treats empty as absent and
     * returns null.
     */
    public void clearAccount(Context context) {
        ensureStore(context);
        if (storage != null) {
            ((IStoreManager) TranStoreManagerLite.Companion.getInstance(((ContextStore) storage).context.getApplicationContext()))
                    .saveString(ACCOUNT_KEY, "");
        }
    }

    /**
     * A null account is ignored, leaving any stored account in place.
     */
    public void saveAccount(Context context, AccountRes account) {
        if (account != null) {
            ensureStore(context);
            if (storage != null) {
                String data = new Gson().toJson(account);
                ((IStoreManager) TranStoreManagerLite.Companion.getInstance(((ContextStore) storage).context.getApplicationContext()))
                        .saveString(ACCOUNT_KEY, data);
            }
        }
    }

    /**
     * Returns null when there is no store, nothing stored, or JSON that can't be parsed; a parse
     * failure logs the stored string.
     */
    public AccountRes getAccount(Context context) {
        ensureStore(context);
        if (storage != null) {
            String data = ((IStoreManager) TranStoreManagerLite.Companion.getInstance(((ContextStore) storage).context.getApplicationContext()))
                    .loadString(ACCOUNT_KEY);
            if (!TextUtils.isEmpty(data)) {
                try {
                    return new Gson().fromJson(data, AccountRes.class);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", "getAccountInfo error:" + data);
                }
            }
        }
        return null;
    }

    /**
     * Read-modify-write of the stored Config: other fields such as isKeyUploaded keep their values
     * and only the two tokens change.
     */
    public void saveToken(Context context, String token, String refreshToken) {
        // Runs before getConfig because getConfig reads only through an existing store and would
        // otherwise give null, starting from an empty Config.
        ensureStore(context);
        Config config = getConfig();
        if (config == null) {
            config = new Config();
        }
        config.token = token;
        config.refreshToken = refreshToken;
        // Without a store, the updated Config stays local and is dropped.
        if (storage != null) {
            String data = new Gson().toJson(config);
            ((IStoreManager) TranStoreManagerLite.Companion.getInstance(((ContextStore) storage).context.getApplicationContext()))
                    .saveString(CONFIG_KEY, data);
        }
    }

    public String getToken(Context context) {
        ensureStore(context);
        Config config = getConfig();
        if (config != null) {
            return config.token;
        }
        return "";
    }

    public String getRefreshToken(Context context) {
        ensureStore(context);
        Config config = getConfig();
        if (config != null) {
            return config.refreshToken;
        }
        return "";
    }

    /**
     * Writes its own key, not the Config flag; isKeyUploaded reads both.
     */
    public void setKeyUploaded(Context context, boolean isKeyUploaded) {
        ensureStore(context);
        if (storage != null) {
            String data = isKeyUploaded ? "true" : "false";
            ((IStoreManager) TranStoreManagerLite.Companion.getInstance(((ContextStore) storage).context.getApplicationContext()))
                    .saveString(KEY_IS_KEY_UPLOADED, data);
        }
    }

    private static final String ACCOUNT_KEY = "account";
    private static final String CONFIG_KEY = "config";
    private static final String KEY_IS_KEY_UPLOADED = "isKeyUploaded";
    private static final String KEY_LINKED_BD = "linked_bd";
    private static final String KEY_ALIAS = "signatureAlias";

    /**
     * Returns null when storage is unset, nothing is stored, or the JSON can't be parsed.
     */
    public Config getConfig() {
        if (storage != null) {
            String data = ((IStoreManager) TranStoreManagerLite.Companion.getInstance(((ContextStore) storage).context.getApplicationContext()))
                    .loadString(CONFIG_KEY);

            if (!TextUtils.isEmpty(data)) {
                try {
                    return new Gson().fromJson(data, Config.class);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", "getConfig error");
                }
            }
        }
        return null;
    }

    /**
     * True when either the Config flag or the separate string says so, e.g. flag false and string
     * "true" gives true. A non-null Config implies storage is set, so the first branch can
     * dereference it.
     */
    public boolean isKeyUploaded(Context context) {
        ensureStore(context);
        Config config = getConfig();
        if (config != null) {
            return config.isKeyUploaded || "true".equals(
                    ((IStoreManager) TranStoreManagerLite.Companion.getInstance(((ContextStore) storage).context.getApplicationContext()))
                            .loadString(KEY_IS_KEY_UPLOADED));
        } else if (storage != null) {
            return "true".equals(
                    ((IStoreManager) TranStoreManagerLite.Companion.getInstance(((ContextStore) storage).context.getApplicationContext()))
                            .loadString(KEY_IS_KEY_UPLOADED));
        }
        return false;
    }

    /**
     * Null until the store exists; BrandUtils reads this through the shared instance.
     */
    public String getLinkedBd() {
        String bd = null;
        if (storage != null) {
            bd = ((IStoreManager) TranStoreManagerLite.Companion.getInstance(((ContextStore) storage).context.getApplicationContext()))
                    .loadString(KEY_LINKED_BD);
        }
        return bd;
    }

    /**
     * Returns the lowercase hex SHA-256 of the key exported under the alias, creating the key
     * first when the crypto manager lists no such alias; returns "" while storage is unset.
     */
    public String getSignatureKeyHash(Context context) {
        if (storage != null) {
            // When the alias already exists, this first export is the one hashed; after creation
            // the key is exported again.
            byte[] keyBytes = ((ICryptoManager) TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())).exportKey(KEY_ALIAS);
            List<String> aliases = ((ICryptoManager) TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())).aliases();
            // Create the signature key on first use
            if (aliases == null || !aliases.contains(KEY_ALIAS)) {
                ((ICryptoManager) TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())).generateKey(KEY_ALIAS, 1061);
                Log.d("com.palm.id.log", "generateSignatureKey");
                keyBytes = ((ICryptoManager) TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())).exportKey(KEY_ALIAS);
            }
            if (keyBytes != null) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(keyBytes);
                    byte[] hash = digest.digest();
                    StringBuffer buffer = new StringBuffer();
                    // Each byte is masked to 0..255 and written as two hex digits with zero
                    // padding: byte 10 gives "0a", byte -1 gives "ff"; 32 digest bytes give 64
                    // characters.
                    for (int i = 0; i < hash.length; i++) {
                        String hex = Integer.toHexString(hash[i] & 0xff);
                        if (hex.length() == 1) {
                            buffer.append("0");
                        }
                        buffer.append(hex);
                    }
                    return buffer.toString();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            // Empty when the key couldn't be exported or SHA-256 is unavailable.
            return "";
        }
        return "";
    }

    /**
     * Same lookup and creation as getSignatureKeyHash but returns the raw key as one-line Base64;
     * null when storage is unset and "" when export yields nothing.
     */
    public String getSignatureKeyBase64(Context context) {
        if (storage != null) {
            byte[] keyBytes = ((ICryptoManager)TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())).exportKey(KEY_ALIAS);
            List<String> aliases = ((ICryptoManager)TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())).aliases();
            if (aliases == null || !aliases.contains(KEY_ALIAS)) {
                ((ICryptoManager)TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())).generateKey(KEY_ALIAS, 1061);
                Log.d("com.palm.id.log", "generateSignatureKey");
                keyBytes = ((ICryptoManager)TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())).exportKey(KEY_ALIAS);
            }
            return keyBytes != null ? Base64.encodeToString(keyBytes, Base64.NO_WRAP) : "";
        }
        return null;
    }

    /**
     * The instance is created when this holder class is first loaded.
     */
    public static class ManagerHolder {
        public static AccountManager instance = new AccountManager();
    }
}
