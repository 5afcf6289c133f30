/*
 * Robolectric tests of ApiCallback and NetworkProxy against a local AccountServer. Each case
 * builds a Cb, starts it by calling onReady, and waits until onResult or showError has stored
 * something; Cb's onReady posts the same path and body again. Interceptors swapped into
 * HttpClientProvider.client bend single answers to reach error paths. The cases cover key setup,
 * clock correction, signature checks, token refresh, a revoked sign-in, no network, transport
 * failures and the proxy's raw calls.
 */
package app.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import app.account.crypto.AccountManager;
import app.account.prefs.AccountPrefs;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.*;
import com.transsion.xuanniao.account.comm.mvpbase.*;
import com.transsion.xuanniao.account.model.data.*;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.*;
import okhttp3.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stub.server.AccountServer;
import tech.palm.lib.athena.AthenaImpl;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Field initialisers run for every test method, so each test calls TestServer.start afresh.
     */
    AccountServer s = TestServer.start();
    AccountManager am = AccountManager.ManagerHolder.instance;
    static String PRO = "/sdk/account/get-profile-crypt", POL = "/app/policy";

    /** As a screen writes it: onReady sends again. */
    static class Cb<T> extends ApiCallback<T> {
        String path; T res; BaseData err;
        Cb(Context c, Class<T> t, String path) { super(c, t); this.path = path; }
        /**
         * Every request carries the same body, {"code": "usage"}, whatever the path.
         */
        public void onReady() { new ApiClient(context).post(path, Map.of("code", "usage"), this); }
        public void onResult(int s, T r, String tag) { res = r; }
        public void showError(BaseData e, String tag) { err = e; super.showError(e, tag); }
    }

    <T> Cb<T> run(Context c, Class<T> t, String path) {
        Cb<T> cb = new Cb<>(c, t, path);
        cb.onReady();
        // Waits until either an answer or an error has been recorded.
        TestServer.await(() -> cb.res != null || cb.err != null);
        return cb;
    }

    BaseActivity act() {
        // A real activity, needed where the callback shows dialogs, toasts or a loading indicator.
        return Robolectric.buildActivity(PortraitPreviewActivity.class).setup().get();
    }

    @Test
    public void keyAppliedClockCorrectedAnswersDecodedBadSignFails() {
        assertNotNull(run(app, PolicyRes.class, POL).res.usageUrl); // 400301, key applied, answer
        s.clockOffsetMs = 3_600_000; // 400302, time difference stored, answer
        assertNotNull(run(app, PolicyRes.class, POL).res.usageUrl);
        // Allows 60000 ms of slack around the 3600000 ms difference the server was shifted by.
        assertEquals(3_600_000, AccountPrefs.getInstance(app).prefs.getLong("key_time_diff", 0), 60_000);
        TestServer.signIn("al");
        assertEquals("al", run(app, AccountRes.class, PRO).res.username);
        // Puts a 0 in front of the sign value in every answer, so the SHA-256 hex no longer
        // matches.
        HttpClientProvider.client = HttpClientProvider.client.newBuilder().addInterceptor(ch -> {
            Response r = ch.proceed(ch.request()); // sign mismatch
            return r.newBuilder().body(ResponseBody.create(r.body().string().replace("sign\":\"", "sign\":\"0"), null)).build();
        }).build();
        // With a mismatched sign, no decoded result arrives.
        assertNull(run(app, AccountRes.class, PRO).res);
    }

    @Test
    public void expiredTokenRefreshedThenResent() {
        s.expireToken(TestServer.signIn("al"));
        assertNotNull(run(app, AccountRes.class, PRO).res);
        // The stored refresh token is the one the server paired with the new access token.
        assertEquals(s.refreshTokenOf(am.getToken(app)), am.getRefreshToken(app));
        assertTrue(AccountPrefs.getInstance(app).prefs.getLong("key_refresh_time", 0) > 0);
        // Expiring the token again forces another refresh, which the interceptor below turns into
        // a 500.
        s.expireToken(am.getToken(app)); // the refresh answers a server error
        HttpClientProvider.client = HttpClientProvider.client.newBuilder().addInterceptor(ch -> {
            Response r = ch.proceed(ch.request());
            return ch.request().url().encodedPath().endsWith("refresh-token") ? r.newBuilder().code(500).build() : r;
        }).build();
        // The failed refresh reaches showError carrying its HTTP code.
        assertEquals(500, run(app, AccountRes.class, PRO).err.code);
    }

    @Test
    public void lostSignInSyncsReportsAndOpensUserCenter() {
        var a = act();
        var p = new ActivityManager.RunningAppProcessInfo(a.getPackageName(), 1, null);
        p.importance = 100; // the app is in front
        shadowOf(a.getSystemService(ActivityManager.class)).setProcesses(List.of(p));
        AthenaImpl.events.clear();
        s.revokeToken(TestServer.signIn("al"));
        // A revoked token gives 400000, one reported event, and a start of the user center while
        // the app is in front.
        assertEquals(400000, run(a, AccountRes.class, PRO).err.code);
        assertEquals(1, AthenaImpl.events.size());
        assertEquals(UserCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // An expired token whose refresh is made to fail gives 400006.
        s.expireToken(TestServer.signIn("bo")); s.failNextRefresh = true;
        int toasts = ShadowToast.shownToastCount();
        assertEquals(400006, run(a, AccountRes.class, PRO).err.code);
        // The second event arrives asynchronously, hence the wait.
        TestServer.await(() -> AthenaImpl.events.size() == 2);
        // After that failure the user is marked logged out.
        assertFalse(AccountPrefs.getInstance(app).isLoggedIn());
        assertEquals(toasts, ShadowToast.shownToastCount()); // empty message: no toast
    }

    @Test
    public void noNetworkInRecoveryShowsDialogToSettings() {
        var a = act(); TestServer.setOnline(false);
        run(a, PolicyRes.class, POL);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        // Drains the main looper so the work posted by the click runs.
        shadowOf(a.getMainLooper()).idle();
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void transportFailureReportsTimeoutOrUnavailable() throws Exception {
        var a = act(); a.showLoading();
        String off = a.getString(R.string.xn_net_unavailable);
        // A socket that accepts connections but never answers, so the 300 ms read timeout fires.
        try (var silent = new ServerSocket(0)) {
            HttpClientProvider.client = HttpClientProvider.getClient(a).newBuilder().readTimeout(Duration.ofMillis(300)).build();
            System.setProperty("account.server", "http://localhost:" + silent.getLocalPort());
            assertEquals(a.getString(R.string.xn_request_timeout), run(a, PolicyRes.class, POL).err.message);
            // A transport failure hides the loading indicator.
            assertFalse(a.loadingDialog.isShowing());
            // The toast shows the unavailable text, even though the error message is the timeout
            // text.
            assertEquals(off, ShadowToast.getTextOfLatestToast());
        }
        // Once the socket is closed, the connection is refused and the message is the unavailable
        // text.
        assertEquals(off, run(a, PolicyRes.class, POL).err.message);
    }

    @Test
    public void proxyPostsGetsBuildsUrlAndReportsBadUrl() throws Exception {
        var np = new NetworkProxy();
        var url = System.getProperty("account.server") + POL;
        // The first raw POST answer carries 400301, the code the key step above begins with.
        assertTrue(np.postSync(app, url, null).body().string().contains("400301"));
        var cb = new Cb<>(app, PolicyRes.class, POL);
        np.getAsync(app, url, null, cb);
        TestServer.await(() -> cb.err != null);
        // The GET returns a page that is not JSON, and it is reported with its HTTP status, 200.
        assertEquals(200, cb.err.code); // the GET page is not JSON
        // buildUrl appends the map as a query string.
        assertEquals("u?a=1", np.buildUrl("u", new HashMap<>(Map.of("a", "1"))));
        cb.err = null; np.postAsync(app, "bad", null, cb);
        TestServer.await(() -> cb.err != null);
        // An unparsable URL is reported with code 1.
        assertEquals(1, cb.err.code);
    }
}
