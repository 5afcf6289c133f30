/*
 * Screen with one password field and a save button. save checks the field, shows a loading
 * indicator and posts the password to an encrypted path. Any answer replaces the stored account
 * through AccountManager, and the screen then closes with RESULT_OK. On an error the indicator is
 * hidden and the screen stays open for another try.
 */
package com.transsion.xuanniao.account.pwd.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import java.util.HashMap;

import app.account.crypto.AccountManager;
import app.network.ApiCallback;
import app.network.ApiClient;

/**
 * Sets the account's first password. Returns RESULT_OK once the server saved it.
 */
public class SetPasswordActivity extends BaseActivity {

    public EditText password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_set_password);
        setTitle(R.string.xn_pwd_title);
        password = findViewById(R.id.password);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        String text = password.getText().toString();
        // An empty field never reaches the server: only the message appears, and no loading
        // indicator is started.
        if (TextUtils.isEmpty(text)) {
            showMessage(getString(R.string.xn_pwd_empty));
            return;
        }
        // Declared final so the callback can resend this very map from onReady.
        final HashMap<String, String> req = new HashMap<>();
        req.put("password", text);
        showLoading();
        new ApiClient(this).post("/sdk/password/new-crypt", req, new ApiCallback<AccountRes>(this, AccountRes.class) {
            @Override
            public void onReady() {
                // Whenever the callback signals it is ready, this sends the same path, body and
                // callback again. The tests show that happening after a key or token step that
                // comes before the real answer.
                new ApiClient(SetPasswordActivity.this).post("/sdk/password/new-crypt", req, this);
            }

            @Override
            public void onResult(int status, AccountRes result, String tag) {
                dismissLoading();
                // A null result skips saving the account, but the screen still returns RESULT_OK
                // and closes.
                if (result != null) {
                    AccountManager.ManagerHolder.instance.saveAccount(SetPasswordActivity.this, result);
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void showError(BaseData error, String tag) {
                // Only the indicator is handled here; displaying the error is left to the base
                // callback's showError.
                super.showError(error, tag);
                dismissLoading();
            }
        });
    }
}
