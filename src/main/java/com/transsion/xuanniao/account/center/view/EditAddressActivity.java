/*
 * Edits one address in a form and saves it to the server. onCreate reads the optional address and
 * its list position from the intent and fills the fields. The throttled save button calls save,
 * which validates the fields, picks the add or update path and posts. When the server answers, the
 * screen returns the saved address, or one rebuilt from the sent fields, together with the
 * position.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.HashMap;

import app.account.core.lib.common.click.ThrottledClickListener;
import app.network.ApiCallback;
import app.network.ApiClient;

/**
 * Adds an address ("address" extra absent) or edits the one given. After the server saved it, the
 * result is RESULT_OK with the saved "address" and the "pos" it came with.
 */
public class EditAddressActivity extends BaseActivity {

    public AddressesListRes.Address address;
    /**
     * -1 when the caller gave no position; it is handed back unchanged.
     */
    public int pos;
    public EditText name, phone, addressEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_edit_address);
        int titleRes = getIntent().getIntExtra("title", -1);
        // -1 means there is no title extra, so the default title stays.
        if (titleRes != -1) getActionBar().setTitle(getString(titleRes));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        address = (AddressesListRes.Address) getIntent().getSerializableExtra("address");
        pos = getIntent().getIntExtra("pos", -1);

        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        addressEdit = findViewById(R.id.address);
        // Filling the fields only on a fresh start lets restored state keep the user's edits after
        // a recreation.
        if (address != null && savedInstanceState == null) {
            name.setText(address.name);
            phone.setText(address.phone);
            addressEdit.setText(address.address);
        }
        findViewById(R.id.save).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                save();
            }
        });
    }

    /** Posts new-crypt (add) or update-crypt (edit, with the id); all three fields are required. */
    public void save() {
        final HashMap<String, String> req = new HashMap<>();
        // Values are trimmed before the check, so a field holding only spaces counts as empty.
        req.put("name", name.getText().toString().trim());
        req.put("phone", phone.getText().toString().trim());
        req.put("address", addressEdit.getText().toString().trim());
        if (TextUtils.isEmpty(req.get("name")) || TextUtils.isEmpty(req.get("phone")) || TextUtils.isEmpty(req.get("address"))) {
            showToast(getString(R.string.xn_address_incomplete));
            return;
        }
        // Only an edit sends an id; for a new address the map has none, and the fallback address's
        // id stays null.
        if (address != null) req.put("id", address.id);
        final String path = address == null ? "/app/address/new-crypt" : "/app/address/update-crypt";
        showLoading();
        new ApiClient(this).post(path, req, new ApiCallback<AddressesListRes.Address>(this, AddressesListRes.Address.class) {
            @Override
            public void onReady() {
                // The retry reuses the final path and map, so it hits the same endpoint with the
                // same fields.
                new ApiClient(EditAddressActivity.this).post(path, req, this);
            }

            @Override
            public void onResult(int status, AddressesListRes.Address result, String tag) {
                dismissLoading();
                AddressesListRes.Address saved = result;
                // A null result is replaced by an address built from the request map, so the
                // caller always receives an address after the server answered.
                if (saved == null) {
                    saved = new AddressesListRes.Address();
                    saved.id = req.get("id");
                    saved.name = req.get("name");
                    saved.phone = req.get("phone");
                    saved.address = req.get("address");
                }
                Intent data = new Intent();
                data.putExtra("address", saved);
                data.putExtra("pos", pos);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // After finish, the event still goes to the superclass, whose return value is used.
        return super.onOptionsItemSelected(item);
    }
}
