/*
 * Runs the sign-in screen: an account field, a code input with its get-code button and countdown,
 * and a sign-in button. Clicks are checked for empty input and handed to an SmsCodePresenter with
 * the scene "login". The presenter calls back onCodeSent, which starts the countdown, and finishes
 * the screen after a successful sign-in. The countdown's start time survives recreation through
 * the saved state, and the timer is cancelled when the screen is destroyed.
 */
package com.transsion.xuanniao.account.login.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;

import app.account.core.lib.verify.presenter.SmsCodePresenter;
import app.account.core.lib.verify.view.SmsCodeView;
import app.account.core.lib.verify.view.SmsFocusHandler;

/**
 * Sign-in with an account (phone or mail) and an SMS code. Returns RESULT_OK once signed in;
 * back leaves RESULT_CANCELED.
 */
public class LoginActivity extends BaseActivity implements SmsCodeView {

    public EditText account;
    public SmsCodeInput smsInput;
    public SmsCodePresenter presenter;
    /** Epoch millis when the running countdown began, 0 when none runs. */
    public long countStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_login);
        setTitle(R.string.xn_login_title);
        presenter = new SmsCodePresenter(this, "login");
        account = findViewById(R.id.account);
        smsInput = findViewById(R.id.smsInput);
        smsInput.setEditFocus(new SmsFocusHandler(this));
        smsInput.setSmsCodeListener(new SmsCodeInput.SmsCodeListener() {
            @Override
            public void onGetCodeClick() {
                String text = getAccountText();
                if (TextUtils.isEmpty(text)) {
                    showMessage(getString(R.string.xn_login_account_empty));
                } else {
                    presenter.sendCode(text);
                }
            }

            @Override
            public void onCountDownFinish() {
                // Zeroing countStart keeps a later restore from resuming a countdown that has
                // already finished.
                countStart = 0;
                smsInput.resetCountDown();
                smsInput.setGetCodeEnable(true);
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getAccountText();
                if (TextUtils.isEmpty(text)) {
                    showMessage(getString(R.string.xn_login_account_empty));
                } else if (TextUtils.isEmpty(smsInput.getText())) {
                    showMessage(getString(R.string.xn_login_code_empty));
                } else {
                    // The presenter closes this loading dialog on both the result and the error
                    // path.
                    showLoading();
                    presenter.login(text, smsInput.getText());
                }
            }
        });
    }

    /** Called by the presenter once the server accepted the code request. */
    public void onCodeSent() {
        // The start time is stored, rather than the time left, and a restore resumes the countdown
        // from it.
        countStart = System.currentTimeMillis();
        smsInput.setGetCodeEnable(false);
        smsInput.startCountDown();
    }

    public String getAccountText() {
        return account.getText().toString().trim();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getAccountType() {
        return getAccountText().matches("\\+?\\d+") ? 3 : 2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("countStart", countStart);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        countStart = savedInstanceState.getLong("countStart");
        // Zero means no countdown was running, so nothing is resumed.
        if (countStart > 0) {
            smsInput.resumeCountDown(countStart);
        }
    }

    @Override
    public void onDestroy() {
        // A running timer is cancelled before the screen goes away.
        if (smsInput != null && smsInput.countDownTimer != null) {
            smsInput.countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
