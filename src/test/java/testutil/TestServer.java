package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import app.account.crypto.AccountManager;
import app.network.ApiCallback;
import stub.server.AccountServer;

/**
 * Starts a fresh account-server stand-in for a test, points the module at it, and waits for
 * answers while running the main looper.
 */
public class TestServer {

    public static AccountServer server;

    public static AccountServer start() {
        if (server != null) {
            server.stop();
        }
        server = new AccountServer();
        server.start(0);
        System.setProperty("account.server", "http://localhost:" + server.getPort());
        AccountManager.ManagerHolder.instance = new AccountManager();
        ApiCallback.keyApplying.set(false);
        return server;
    }

    public static void await(BooleanSupplier done) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
