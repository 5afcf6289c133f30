/*
 * Robolectric tests for how the user center screen and the screens it opens for a result work
 * together: login, SMS code countdown, sign-out and sign-in again, and setting a password from the
 * profile tip. center opens the user center; open builds the screen the center last started for a
 * result and remembers its intent; back hands that screen's result code to the center, as the
 * system does on return.
 */
package com.transsion.xuanniao.account.center.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.pwd.view.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.account.crypto.AccountManager;
import app.account.prefs.AccountPrefs;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginTest {
    {
        // JUnit makes a new instance for each test, so each test gets a fresh server.
        TestServer.start();
    }
    UserCenterActivity uc;
    Intent in;
    ShadowLooper main = ShadowLooper.shadowMainLooper();

    void center() {
        uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    <T extends Activity> T open(Class<T> c) {
        in = shadowOf(uc).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(c, in).setup().get();
    }

    void back(Activity a) {
        // Only the result code is passed back, with no data intent.
        shadowOf(uc).receiveResult(in, shadowOf(a).getResultCode(), null);
    }

    @Test
    public void signIn() {
        center();
        Activity x = open(LoginActivity.class);
        x.onBackPressed();
        back(x);
        // Leaving the login screen without signing in also finishes the center.
        assertTrue(uc.isFinishing());

        center();
        LoginActivity l = open(LoginActivity.class);
        l.account.setText("138");
        TextView getCode = l.findViewById(R.id.getCode);
        getCode.performClick();
        TestServer.await(() -> l.smsInput.counting);
        main.idleFor(Duration.ofSeconds(1));
        // One second into the countdown the button reads "(59)".
        assertEquals("(59)", getCode.getText());
        main.idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        // After sixty more seconds the countdown is over and the button can be used again.
        assertEquals("Resend", getCode.getText());
        l.smsInput.setText(TestServer.server.codes.get("138"));
        // Clearing the queue first means the check below sees only launches made by the login
        // itself.
        shadowOf(l).clearNextStartedActivities();
        l.findViewById(R.id.login).performClick();
        TestServer.await(l::isFinishing);
        assertNull(shadowOf(l).getNextStartedActivity()); // "isFinish": the waiting user center goes on
        assertTrue(AccountPrefs.getInstance(uc).isLoggedIn());
        assertNotNull(AccountManager.ManagerHolder.instance.getToken(uc));
        back(l);
        // Back in the center, the new account's id is shown.
        assertEquals("138", ((TextView) uc.findViewById(R.id.accountId)).getText());
    }

    @Test
    public void signInAfterLogoutReopensCenter() {
        TestServer.signIn("alice");
        center();
        TestServer.settle(); // the profile is in before the menu is used
        UserCenterActivityTest.menuLogout(uc);
        TestServer.await(uc::isFinishing);
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, shadowOf(uc).getNextStartedActivity()).setup().get();
        l.account.setText("139");
        l.findViewById(R.id.getCode).performClick();
        TestServer.await(() -> l.smsInput.counting);
        l.smsInput.setText(TestServer.server.codes.get("139"));
        l.findViewById(R.id.login).performClick();
        TestServer.await(l::isFinishing);
        Intent next = shadowOf(l).getNextStartedActivity();
        // With no center waiting after a sign-out, the login starts a new one.
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        uc = Robolectric.buildActivity(UserCenterActivity.class, next).setup().get();
        assertEquals("139", ((TextView) uc.findViewById(R.id.accountId)).getText());
    }

    @Test
    public void setPasswordFromTip() {
        TestServer.signIn("bob");
        center();
        uc.findViewById(R.id.infoL).performClick();
        // Button -1 is the positive button of the password tip, which leads to the password
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        main.idle();
        SetPasswordActivity pwd = open(SetPasswordActivity.class);
        pwd.password.setText("secret1");
        pwd.findViewById(R.id.save).performClick();
        TestServer.await(pwd::isFinishing);
        back(pwd);
        assertTrue(AccountManager.ManagerHolder.instance.getAccount(uc).existPassword);
        // Once the password is saved, the account records it and the center goes on to the person
        // info screen.
        assertEquals(PersonInfoActivity.class.getName(),
                shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
    }
}
