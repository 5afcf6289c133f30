/*
 * Robolectric tests for the login screen's input checks and its SMS code field. Each test instance
 * starts its own server and builds the screen in field initializers; click first moves the main
 * looper clock one second ahead. The first test walks through the toasts for a missing account, a
 * missing code and a wrong code. The second checks the code field's focus line and the event
 * logged when it is left, and that after recreation the countdown goes on from the saved start
 * time.
 */
package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import tech.palm.lib.athena.AthenaImpl;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    {
        TestServer.start();
    }
    /**
     * Field initializers run for each test, after the server is started, so each test has its own
     * screen.
     */
    ActivityController<LoginActivity> ctl = Robolectric.buildActivity(LoginActivity.class).setup();
    LoginActivity a = ctl.get();

    void idle() {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }

    void click(int id) {
        idle();
        a.findViewById(id).performClick();
    }

    @Test
    public void emptyAccountWrongCode() {
        assertEquals("Verification code", a.smsInput.edit.getHint());
        click(R.id.getCode);
        assertEquals("Enter a phone number or email", getTextOfLatestToast());
        a.account.setText("x@y.z");
        click(R.id.login);
        assertEquals("Enter the verification code", getTextOfLatestToast());
        click(R.id.getCode);
        TestServer.await(() -> a.smsInput.counting);
        assertEquals(1, TestServer.server.codes.size());
        a.smsInput.setText("0");
        click(R.id.login);
        // A wrong code shows a toast and leaves the screen open, with no loading dialog showing.
        TestServer.await(() -> a.getString(R.string.xn_net_unavailable).equals(getTextOfLatestToast()));
        assertFalse(a.isFinishing() || a.loadingDialog.isShowing());
    }

    int lineColor() {
        return ((ColorDrawable) a.findViewById(R.id.smsLine).getBackground()).getColor();
    }

    @Test
    public void focusAndResume() {
        a.account.setText("+86138");
        a.smsInput.edit.requestFocus();
        // The line under the code field takes the focused color while the field has focus.
        assertEquals(a.getColor(R.color.xn_line_s), lineColor());
        a.smsInput.setText("123456");
        AthenaImpl.events.clear();
        a.account.requestFocus();
        assertEquals(a.getColor(R.color.xn_line), lineColor());
        // Leaving the filled code field logs one event for a phone sign-in.
        assertEquals("[smsFillEnd:Phone,login]", AthenaImpl.events.toString());

        CloudConfigRes config = new CloudConfigRes();
        config.count = 30;
        CloudConfigRes.save(a, config);
        // With a count of 30 and a start 9.01 s ago, after recreation and one more idle second
        // about 10 s have passed, so "(19)" is shown and the button stays disabled.
        a.countStart = System.currentTimeMillis() - 9_010;
        a = ctl.recreate().get();
        TextView getCode = a.findViewById(R.id.getCode);
        idle();
        assertEquals("(19)", getCode.getText());
        assertFalse(getCode.isEnabled());
    }
}
