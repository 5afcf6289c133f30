/*
 * Starts, seeds and polls the account server for the tests, and resets the module's shared state
 * that would otherwise carry over between tests.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.AccountRes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.account.crypto.AccountManager;
import app.account.prefs.AccountPrefs;
import app.network.ApiCallback;
import app.network.HttpClientProvider;
import stub.server.AccountServer;

/**
 * Starts a fresh account-server stand-in for a test, points the module at it, and waits for
 * answers while running the main looper.
 */
public class TestServer {

    public static AccountServer server;

    public static AccountServer start() {
        if (server != null) {
            // Only one server runs at a time; the previous test's server is stopped.
            server.stop();
        }
        server = new AccountServer();
        // Port 0 lets the system pick a free port; the property points the module at that port.
        server.start(0);
        System.setProperty("account.server", "http://localhost:" + server.getPort());
        if (HttpClientProvider.client != null) {
            // No request of an earlier test may still be under way: it would touch shared state.
            await(() -> HttpClientProvider.client.dispatcher().runningCallsCount() == 0);
        }
        // A new AccountManager and no client mean no token, account or connection is kept from the
        // earlier test.
        AccountManager.ManagerHolder.instance = new AccountManager();
        HttpClientProvider.client = null;
        // Resets the shared key-applying flag, so a key request left unfinished by an earlier test
        // does not hold back this test's requests.
        ApiCallback.keyApplying.set(false);
        return server;
    }

    /**
     * Signs the user in on the server and stores the tokens, the account and the signed-in flag as
     * a sign-in does; returns the access token.
     */
    public static String signIn(String username) {
        Context context = RuntimeEnvironment.getApplication();
        String token = server.issueLogin(username);
        AccountManager.ManagerHolder.instance.saveToken(context, token, server.refreshTokenOf(token));
        AccountManager.ManagerHolder.instance.saveAccount(context,
                new Gson().fromJson(server.accountsByName.get(username), AccountRes.class));
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        prefs.setLoggedIn(true);
        prefs.applyChanges();
        return token;
    }

    public static void setOnline(boolean online) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the module reads as offline; online is a connected Wi-Fi
        // network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** FileProvider keeps the roots it read first, from an earlier test's files directory: forgets them. */
    public static void clearFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Waits until no request is under way and every answer has been handled on the main thread. */
    public static void settle() {
        await(() -> HttpClientProvider.client.dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static void await(BooleanSupplier done) {
        // 15 s deadline, measured with nanoTime.
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // Answers are handled on the main looper, so it is run before each check; otherwise a
            // condition that depends on a posted callback never turns true.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                // A timeout fails the test with an AssertionError.
                throw new AssertionError("timed out");
            }
            try {
                // Sleeping gives the HTTP threads time to answer before the next round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
