/*
 * Keeps one OkHttpClient for the process, built on first use with an interceptor that adds headers
 * to every request. getClient records the latest application context in a static field. The
 * interceptor reads the token, time offset, device id and session through that context, so
 * getClient must have run before any request goes out.
 */
package app.network;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;

import app.account.crypto.AccountManager;
import app.account.crypto.CipherParams;
import app.account.prefs.AccountPrefs;
import app.account.sdk.lib.base.util.AccountNavigator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttpClient whose interceptor signs every request with the token, the key id, the
 * corrected time, the device id and the session's key and IV.
 */
public class HttpClientProvider {

    public static OkHttpClient client;
    /** The latest context handed in; the interceptor reads the stored state through it. */
    public static Context appContext;

    /**
     * Synchronized so that two first calls cannot build two clients; the context is refreshed on
     * every call, even when the client already exists.
     */
    public static synchronized OkHttpClient getClient(Context context) {
        appContext = context.getApplicationContext();
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
        }
        return client;
    }

    public static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Context context = appContext;
            AccountManager manager = AccountManager.ManagerHolder.instance;
            Request.Builder builder = chain.request().newBuilder();
            String token = manager.getToken(context);
            // A null or empty token sends no X-Token header at all.
            if (token != null && !token.isEmpty()) {
                builder.header("X-Token", token);
            }
            // The stored offset corrects the local clock; when none is stored, 0 leaves the device
            // time unchanged.
            long timeDiff = AccountPrefs.getInstance(context).prefs.getLong("key_time_diff", 0L);
            CipherParams session = manager.getCipherParams();
            // The session's key and IV are each Base64-encoded without line breaks and joined by a
            // colon.
            builder.header("X-Key-Id", manager.getSignatureKeyHash(context))
                    .header("X-Timestamp", String.valueOf(System.currentTimeMillis() + timeDiff))
                    .header("X-Device-Id", AccountNavigator.getDeviceId(context))
                    .header("X-Session", Base64.encodeToString(session.key, Base64.NO_WRAP) + ":"
                            + Base64.encodeToString(session.iv, Base64.NO_WRAP));
            return chain.proceed(builder.build());
        }
    }
}
