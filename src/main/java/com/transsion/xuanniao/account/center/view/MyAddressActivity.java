/*
 * Shows the user's saved addresses in a list, or an empty-state scroll view when there are none,
 * and lets the user add, edit or delete them. The presenter owns the address list, and this
 * activity acts as its view from onCreate until onDestroy. showAddresses, which implements
 * AddressListView, builds the adapter on the first non-empty list and afterwards only swaps in the
 * new data. Add and edit both open EditAddressActivity for a result, and a successful return
 * reloads the list. Leaving through back or up hands the current list back to the caller as the
 * "addresses" extra.
 */
package com.transsion.xuanniao.account.center.view;

import sdk.account.internal.module.center.presenter.AddressListView;
import sdk.account.internal.module.center.presenter.AddressPresenter;
import sdk.account.internal.module.center.adapter.AddressAdapter;
import app.account.sdk.lib.base.util.AccountNavigator;
import app.account.core.lib.common.click.ThrottledClickListener;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.core.log.LogUtils;
import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.NoWifiPage;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class MyAddressActivity extends BaseActivity implements AddressListView {

    /**
     * Holds the address list that the adapter, the returned result and the add-button state all
     * read; its view field points at this activity only between onCreate and onDestroy.
     */
    public AddressPresenter presenter;
    /**
     * Add and edit both use this one code, so onActivityResult handles both the same way.
     */
    public int addressRequestCode = 1001;
    /**
     * Stays null until showAddresses first receives a non-empty list, which is why
     * onActivityResult and onSaveInstanceState check it before use.
     */
    public AddressAdapter addressAdapter;
    public RecyclerView addressList;
    public Button addAddressButton;
    public NoWifiPage noWifiPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xn_activity_my_address);
        presenter = new AddressPresenter();
        presenter.view = this;
        // The caller may pass in a list that is already loaded. When that list is missing or empty
        // the presenter loads one; otherwise only the show event with the address count is
        // reported.
        ArrayList<AddressesListRes.Address> addresses = (ArrayList<AddressesListRes.Address>) getIntent()
                .getSerializableExtra("addresses");
        presenter.addresses = addresses;

        if (presenter.addresses == null || presenter.addresses.size() == 0) {
            presenter.loadAddresses(false);
        } else {
            AthenaImpl.getInstance(this).addressShow(presenter.addresses.size());
        }

        getActionBar().setTitle(getString(R.string.xn_my_address));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        addressList = findViewById(R.id.addressListView2);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        addressList.setLayoutManager(manager);

        addAddressButton = findViewById(R.id.addAddress);
        addAddressButton.setOnClickListener(new AddAddressListener());

        OverScrollDecorHelper.setUpOverScroll(addressList, 0);
        OverBoundNestedScrollView overBoundNestedScrollView = findViewById(R.id.scrollView);
        overBoundNestedScrollView.setUpOverScroll();

        // Draws the first state at once; without a passed-in list this shows the empty scroll view
        // until a load arrives.
        showAddresses(presenter.addresses);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume so the no-network page follows connectivity changes made
        // while the activity was in the background.
        updateNoWifiState();
        View placeHolder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams layoutParams = placeHolder.getLayoutParams();
        layoutParams.height = getPlaceholderHeight();
        placeHolder.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's back-reference so it does not keep hold of the destroyed
        // activity.
        presenter.view = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add and edit both return with this code; a cancelled or any other result leaves the list
        // as it is.
        if (requestCode == addressRequestCode && resultCode == RESULT_OK) {
            showToast(getString(R.string.xn_save_success));
            // With four items already shown, a successful save is taken to make a fifth, so the
            // button is disabled before the reload finishes, in line with the limit of five in
            // updateAddButtonState.
            if (addressAdapter != null && addressAdapter.getItemCount() == 4) {
                addAddressButton.setEnabled(false);
            }
            presenter.loadAddresses(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent data = new Intent();
            // Hands the current list back so the caller can show it without reloading; RESULT_OK
            // is set even when nothing changed, and the extra is null if nothing was ever loaded.
            data.putExtra("addresses", presenter.addresses);
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Gives the same result as the up button, so both ways out return the same data.
        Intent data = new Intent();
        data.putExtra("addresses", presenter.addresses);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void showAddresses(ArrayList<AddressesListRes.Address> addresses) {
        updateNoWifiState();
        // Null and empty lists are treated alike: the scroll view shows the empty state and the
        // list is hidden.
        if (addresses == null || addresses.size() == 0) {
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            addressList.setVisibility(View.GONE);
        } else {
            findViewById(R.id.scrollView).setVisibility(View.GONE);
            addressList.setVisibility(View.VISIBLE);

            if (addressAdapter == null) {
                addressAdapter = new AddressAdapter(this, addresses);
                addressAdapter.itemListener = new AddressAdapter.AddressItemListener() {
                    @Override
                    public void onItemClick(AddressesListRes.Address address) {
                        Intent intent = new Intent(MyAddressActivity.this, EditAddressActivity.class);
                        intent.putExtra("address", address);
                        intent.putExtra("title", R.string.xn_edit_address);
                        // The index in the presenter's list is passed to the editor; indexOf gives
                        // -1 if the clicked address is not in that list.
                        intent.putExtra("pos", presenter.addresses.indexOf(address));
                        startActivityForResult(intent, addressRequestCode);
                    }

                    @Override
                    public void onDelete(AddressesListRes.Address address) {
                        presenter.delete(address);
                    }
                };

                addressList.setAdapter(addressAdapter);
            } else {
                // Later loads reuse the existing adapter and replace its list reference, so its
                // listeners stay bound.
                addressAdapter.addresses = addresses;
                addressAdapter.notifyDataSetChanged();
            }

            LogUtils.d("MyAddressActivity", "fillDataToPage addresses size := " + addresses.size());
            updateAddButtonState();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (addressAdapter != null) {
            // The adapter's list is saved, and onRestoreInstanceState puts it back into both the
            // presenter and the adapter.
            outState.putSerializable("addressData", addressAdapter.addresses);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<AddressesListRes.Address> addresses = AccountNavigator.cast(savedInstanceState.get("addressData"), ArrayList.class);
        // The restore only applies when onCreate has already built an adapter, which happens only
        // if the intent carried a non-empty list.
        if (addressAdapter != null && presenter != null) {
            presenter.addresses = addresses;
            addressAdapter.addresses = addresses;
            addressAdapter.notifyDataSetChanged();
        }

        updateAddButtonState();
    }


    public final void updateNoWifiState() {
        boolean noWifi = false;
        // Connectivity only matters while no addresses have been loaded yet
        if (presenter.addresses == null) {
            boolean connected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    // On API 23 and later, an active network with a Wi-Fi, cellular, VPN or
                    // Ethernet transport counts as connected.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = connectivityManager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                            if (capabilities != null) {
                                connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        // Older releases fall back to the deprecated NetworkInfo.isConnected
                        // check.
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        if (info != null) {
                            connected = info.isConnected();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!connected) {
                noWifi = true;
            }
        }

        if (noWifi) {
            // The page is created once and reused, and its reload asks the presenter to load again
            // with the flag set to true.
            if (noWifiPage == null) {
                noWifiPage = new NoWifiPage(this);
                noWifiPage.setReload(new NoWifiPage.ReloadListener() {
                    @Override
                    public void onReload() {
                        presenter.loadAddresses(true);
                    }
                });
            }

            noWifiPage.show(this);
        } else if (noWifiPage != null) {
            noWifiPage.hide(this);
        }
    }

    public final void updateAddButtonState() {
        // Allows at most five addresses: a size of 4 enables the button and a size of 5 disables
        // it. With no loaded list the button keeps its current state.
        if (presenter != null && presenter.addresses != null)
            addAddressButton.setEnabled(presenter.addresses.size() < 5);
    }

    public static int requestCounter = 0;

    /**
     * Opens EditAddressActivity in add mode, with only the add title and no address, using the
     * same request code as edit so onActivityResult reloads afterwards; it also reports the add
     * click.
     */
    public class AddAddressListener extends ThrottledClickListener {
        public final MyAddressActivity activity;

        public AddAddressListener() {
            activity = MyAddressActivity.this;
        }

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.addAddress) {
                AthenaImpl.getInstance(activity).addressAddCl();
                Intent intent = new Intent(activity, EditAddressActivity.class);
                intent.putExtra("title", R.string.xn_address_add);
                activity.startActivityForResult(intent, activity.addressRequestCode);
            }
        }
    }
}
