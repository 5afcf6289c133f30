/*
 * Robolectric tests for the user center screen with "alice" signed in. setUp gives alice the
 * nickname "Al" only on the server, so the screen first shows the stored name and shows "Al" once
 * the profile is fetched; load waits for that and for the shared HTTP client to have no call
 * running, so no request spills into the next step. config saves a cloud config with chosen
 * privacy and agreement versions, and these versions decide whether opening shows the update or
 * the agreement dialog. Clicks go through click, and the screen each click launched is read
 * through next.
 */
package com.transsion.xuanniao.account.center.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.transsion.security.api.hap.TranStoreManagerLite;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.account.crypto.AccountManager;
import app.account.prefs.AccountPrefs;
import app.network.HttpClientProvider;
import stub.server.AccountServer;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    Context ctx = RuntimeEnvironment.getApplication();
    AccountServer server;
    AccountManager am;
    com.google.gson.JsonObject alice;
    ActivityController<UserCenterActivity> c;
    UserCenterActivity a;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.signIn("alice");
        alice = server.accountsByName.get("alice");
        alice.addProperty("nickname", "Al"); // the stored account has none
        am = AccountManager.ManagerHolder.instance;
        config("1", "1"); // fresh, bundled versions: opening asks only for the profile
    }

    private void config(String privacy, String agreement) {
        // Starts from the server's own config JSON, so only the two versions differ from what the
        // server would send.
        CloudConfigRes cfg = new Gson().fromJson(server.cloudConfig, CloudConfigRes.class);
        cfg.privacyVersion = privacy;
        cfg.userAgreementVersion = agreement;
        CloudConfigRes.save(ctx, cfg);
    }

    private void open() {
        c = Robolectric.buildActivity(UserCenterActivity.class).setup();
        a = c.get();
    }

    private void openAndLoad() {
        open();
        load();
    }

    private void load() { // the fetched profile is shown
        TestServer.await(() -> "Al".equals(text(R.id.nickName)) && idle());
    }

    private boolean in() {
        return AccountPrefs.getInstance(ctx).isLoggedIn();
    }

    private boolean idle() {
        // Zero running calls on the dispatcher means every request sent so far has been answered.
        return HttpClientProvider.client.dispatcher().runningCallsCount() == 0;
    }

    private String text(Object v) {
        return ((TextView) v).getText().toString();
    }

    private String text(int id) {
        return text(a.findViewById(id));
    }

    private void click(int id) {
        SystemClock.sleep(600); // past the click throttle
        a.findViewById(id).performClick();
    }

    private String next() {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Links open as URL intents with no component, so for those the URL is returned instead of
        // a class name.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    @Test
    public void showsStoredThenFetchedProfile() {
        // The test relies on holding the server object's lock to stop the fetched profile from
        // arriving before the stored name is checked.
        synchronized (server) {
            open();
            assertEquals("alice", text(R.id.nickName));
        }
        load();
        assertEquals("alice", text(R.id.accountId));
        // The fetched nickname is also written back to the stored account.
        assertEquals("Al", am.getAccount(ctx).nickname);
    }

    @Test
    public void hints() {
        openAndLoad();
        assertEquals(View.VISIBLE, a.findViewById(R.id.perfectInfo).getVisibility());
        // With no password the safety hint asks the user to set one.
        assertEquals(a.getString(R.string.xn_set_pwd), text(R.id.perfectSafe));
        alice.addProperty("existPassword", true);
        a.presenter.requestUserInfo(null);
        // Once the server reports a password, a refetch changes the hint to the safety hint.
        TestServer.await(() -> a.getString(R.string.xn_set_safe).equals(text(R.id.perfectSafe)));
        alice.addProperty("email", "a@b.c");
        alice.addProperty("avatarUrl", "http://localhost:1/p.png");
        a.presenter.requestUserInfo(null);
        // With an email and an avatar as well, both hints are hidden.
        TestServer.await(() -> a.findViewById(R.id.perfectSafe).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.perfectInfo).getVisibility());
    }

    @Test
    public void cloudConfigFetchedWhenDue() {
        openAndLoad();
        server.forgetKeys(); // the retry after applyKey goes through ConfigCallback.onReady
        server.cloudConfig.addProperty("count", 30);
        AccountPrefs p = AccountPrefs.getInstance(ctx);
        // An empty stored cloud config counts as due, so the pause and resume that follow fetch it
        // and store count 30.
        p.setCloudConfig("");
        p.applyChanges();
        c.pause().resume();
        TestServer.await(() -> CloudConfigRes.getCount(ctx) == 30 && idle());
        // Inside the lock any request sent would stay running, so idle() being true proves that no
        // request was sent.
        synchronized (server) {
            c.pause().resume();
            // A config just fetched is fresh, so resuming fetches nothing.
            assertTrue(idle()); // fresh
            p.setCloudConfig("");
            p.applyChanges();
            TestServer.setOnline(false);
            c.pause().resume();
            // The config is due again, but while offline resuming still sends nothing.
            assertTrue(idle());
        }
    }

    static void menuLogout(UserCenterActivity a) {
        // Opens the action bar menu and clicks the first popup entry, which signs out.
        a.getActionBar().getCustomView().findViewById(R.id.menu_action).performClick();
        ((ListView) a.optionPopup.getContentView().findViewById(R.id.optionListView)).performItemClick(null, 0, 0);
    }

    @Test
    public void menuLogsOut() {
        openAndLoad();
        menuLogout(a);
        TestServer.await(a::isFinishing);
        assertFalse(in());
        assertNull(am.getAccount(ctx));
        assertEquals(LoginActivity.class.getName(), next());
        // Signing out through the menu also sets "user_log_out" in the "AccountPrefs" preferences.
        assertTrue(ctx.getSharedPreferences("AccountPrefs", 0).getBoolean("user_log_out", false));
    }

    @Test
    public void failedLogoutClearsOnlyWhenForced() {
        openAndLoad();
        server.failAll = true;
        menuLogout(a);
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // When the server fails, an ordinary sign-out keeps the user signed in.
        assertTrue(in());
        // logout(true) clears the sign-in even though the server still fails every call.
        a.presenter.logout(true);
        TestServer.await(a::isFinishing);
        assertFalse(in());
    }

    @Test
    public void infoAndSafeCenterRows() {
        alice.addProperty("existPassword", true);
        am.clearAccount(ctx);
        server.keyIds.add(am.getSignatureKeyHash(ctx)); // two 400301s at once drop one request
        synchronized (server) {
            open();
            click(R.id.infoL); // no account yet: "goPersonInfo"
        }
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class, i).setup().get();
        assertEquals("Al", text(p.findViewById(R.id.nickname)));
        click(R.id.safeCenterL);
        i = shadowOf(a).getNextStartedActivity();
        SafeCenterActivity s = Robolectric.buildActivity(SafeCenterActivity.class, i).setup().get();
        assertEquals(a.getString(R.string.xn_center_pwd_set), text(s.findViewById(R.id.password)));
        alice.addProperty("nickname", "Ben");
        am.saveAccount(ctx, new Gson().fromJson(alice, AccountRes.class));
        // RESULT_OK makes the center read the stored account again, so the name changed in storage
        // ("Ben") appears.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        assertEquals("Ben", text(R.id.nickName));
    }

    @Test
    public void privacyCenterRow() {
        openAndLoad();
        click(R.id.privacyCenterL);
        assertEquals(PrivacyCenterActivity.class.getName(), next());
    }

    @Test
    public void updateDialog() {
        // The string saved under "linked_bd" is what the dialog's note names.
        TranStoreManagerLite.Companion.getInstance(ctx).saveString("linked_bd", "itel ID");
        // An agreement version newer than the bundled one makes opening show the update dialog.
        config("1", "2");
        open();
        PromptDialog d = a.updateDialog.dialog;
        assertTrue(text(d.findViewById(R.id.note)).contains("the itel ID terms"));
        View ok = d.getButton(PromptDialog.BUTTON_POSITIVE);
        // The accept button stays disabled until the agreement box is ticked.
        assertFalse(ok.isEnabled());
        ((CheckBox) d.findViewById(R.id.agreementCheck)).setChecked(true);
        assertTrue(ok.isEnabled());
        Spanned t = (Spanned) ((TextView) d.findViewById(R.id.agreement)).getText();
        ClickableSpan[] links = t.getSpans(0, t.length(), ClickableSpan.class);
        // The first link opens the usage agreement and the second opens the privacy policy.
        links[0].onClick(null);
        assertTrue(next().endsWith("/itel-id/legal-agreement/usage"));
        links[1].onClick(null);
        assertTrue(next().endsWith("/itel-id/legal-agreement/privacy"));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key does not close the dialog; the user must accept or sign out.
        assertTrue(d.isShowing());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        openAndLoad();
        // After accepting, opening the screen again shows no update dialog.
        assertNull(a.updateDialog);
    }

    @Test
    public void updateDialogLogout() {
        config("1", "2");
        openAndLoad();
        PromptDialog d = a.updateDialog.dialog;
        // Refusing the update signs out and closes the center.
        d.getButton(PromptDialog.BUTTON_NEGATIVE).performClick();
        TestServer.await(a::isFinishing);
        assertFalse(d.isShowing());
        assertFalse(in());
    }

    @Test
    public void privacyDialog() {
        // A newer privacy version shows the agreement dialog, and accepting it keeps the dialog
        // away on the next resume.
        config("2", "1");
        openAndLoad();
        PromptDialog d = a.agreementDialog.dialog;
        assertTrue(d.isShowing());
        d.getButton(PromptDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().resume();
        assertFalse(d.isShowing());
        config("3", "1");
        ctx.getSharedPreferences("AccountPrefs", 0).edit().putBoolean("key_tudc_relogin", true).commit();
        // With privacy version 3 and "key_tudc_relogin" set, the first resume does not show the
        // dialog and the next resume does.
        c.pause().resume();
        assertFalse(d.isShowing());
        c.pause().resume();
        assertTrue(d.isShowing());
    }
}
