/*
 * Shows the stored account's profile fields and opens the address list for a result. The list that
 * comes back is kept and handed in again on the next opening, so the addresses screen starts from
 * the last returned list; before the first return it receives null.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

import app.account.crypto.AccountManager;

/**
 * Personal info: the stored account's names, phone and email, and the way into the addresses.
 */
public class PersonInfoActivity extends BaseActivity {
    /**
     * The request code that onActivityResult matches to accept the returned list.
     */
    public static final int ADDRESS_REQUEST_CODE = 1101;

    /** The addresses MyAddressActivity returned last; null until it was opened. */
    public ArrayList<AddressesListRes.Address> addresses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_person_info);
        getActionBar().setTitle(R.string.xn_uc_personal_info);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        AccountRes account = AccountManager.ManagerHolder.instance.getAccount(this);
        // With no stored account, the fields keep the layout's text.
        if (account != null) {
            ((TextView) findViewById(R.id.nickname)).setText(account.nickname);
            ((TextView) findViewById(R.id.username)).setText(account.username);
            ((TextView) findViewById(R.id.phone)).setText(account.phone);
            ((TextView) findViewById(R.id.email)).setText(account.email);
        }
        findViewById(R.id.addressL).setOnClickListener(v -> {
            Intent intent = new Intent(this, MyAddressActivity.class);
            intent.putExtra("addresses", addresses);
            startActivityForResult(intent, ADDRESS_REQUEST_CODE);
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as the data carries the extra; a return without data
        // keeps the previous list.
        if (requestCode == ADDRESS_REQUEST_CODE && data != null && data.hasExtra("addresses")) {
            addresses = (ArrayList<AddressesListRes.Address>) data.getSerializableExtra("addresses");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Consumed here, so the superclass never sees the up click.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
