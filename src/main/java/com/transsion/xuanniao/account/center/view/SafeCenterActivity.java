/*
 * Shows the stored account's security state: whether a password is set, plus the phone and email,
 * with a not-linked label in place of any missing one.
 */
package com.transsion.xuanniao.account.center.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import app.account.crypto.AccountManager;

/**
 * Account security: whether a password is set, and the linked phone and email.
 */
public class SafeCenterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_safe_center);
        getActionBar().setTitle(R.string.xn_uc_account_security);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        AccountRes account = AccountManager.ManagerHolder.instance.getAccount(this);
        // A missing account reads the same as one without a password.
        boolean hasPassword = account != null && account.existPassword;
        ((TextView) findViewById(R.id.password))
                .setText(hasPassword ? R.string.xn_center_pwd_set : R.string.xn_center_pwd_not_set);
        ((TextView) findViewById(R.id.phone)).setText(orNotLinked(account != null ? account.phone : null));
        ((TextView) findViewById(R.id.email)).setText(orNotLinked(account != null ? account.email : null));
    }

    private String orNotLinked(String value) {
        // Null and empty values both show the not-linked text; for example, an email of ""
        // displays it too.
        return TextUtils.isEmpty(value) ? getString(R.string.xn_center_not_linked) : value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
