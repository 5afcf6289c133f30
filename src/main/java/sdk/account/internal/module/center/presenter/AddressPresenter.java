/*
 * Drives the address screen. loadAddresses fetches the list, keeps it in addresses and pushes it
 * to the view. delete asks the server to remove one entry, then edits that same list in place and
 * pushes it again. Both requests go through ApiClient with a callback whose onReady resends the
 * same request. The view field is the only link to the screen, so every answer checks it before
 * touching anything.
 */
package sdk.account.internal.module.center.presenter;

import android.content.Context;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.network.ApiCallback;
import app.network.ApiClient;

/**
 * Loads and deletes the user's addresses. The view is cleared when its activity is destroyed, so
 * every answer checks it first.
 */
public class AddressPresenter {

    public AddressListView view;
    /** The list shown and handed back to the caller; null until something was loaded. */
    public ArrayList<AddressesListRes.Address> addresses;

    /**
     * Fetches the list from the server. fromReload is true when the no-network page's reload asked
     * for it; only then a loading indicator is shown while the page waits.
     */
    public void loadAddresses(boolean fromReload) {
        if (view == null) return;
        final Context ctx = view.getContext();
        // Only a BaseActivity context can show the indicator; any other context loads without one.
        if (fromReload && ctx instanceof BaseActivity) ((BaseActivity) ctx).showLoading();
        final HashMap<String, String> req = new HashMap<>();
        // The list request sends an empty body.
        new ApiClient(ctx).post("/app/address/list-crypt", req, new ApiCallback<AddressesListRes>(ctx, AddressesListRes.class) {
            @Override
            public void onReady() {
                new ApiClient(ctx).post("/app/address/list-crypt", req, this);
            }

            @Override
            public void onResult(int status, AddressesListRes result, String tag) {
                // Runs before the view check, so the indicator is dismissed even when the screen
                // has gone. It also runs when no indicator was shown, because fromReload was
                // false.
                if (ctx instanceof BaseActivity) ((BaseActivity) ctx).dismissLoading();
                if (view == null) return;
                // A null answer or a null list becomes a new empty list, so after a load the view
                // is never handed null.
                addresses = (result == null || result.addresses == null) ? new ArrayList<AddressesListRes.Address>() : result.addresses;
                view.showAddresses(addresses);
            }
        });
    }

    /** Deletes the address on the server, then drops it (by id) from the list and shows the rest. */
    public void delete(final AddressesListRes.Address address) {
        if (view == null || address == null) return;
        final Context ctx = view.getContext();
        final HashMap<String, String> req = new HashMap<>();
        // Only the id goes to the server; the rest of the entry is used just for the local
        // removal.
        req.put("id", address.id);
        new ApiClient(ctx).post("/app/address/delete", req, new ApiCallback<BaseData>(ctx, BaseData.class) {
            @Override
            public void onReady() {
                new ApiClient(ctx).post("/app/address/delete", req, this);
            }

            @Override
            public void onResult(int status, BaseData result, String tag) {
                if (view == null) return;
                if (addresses != null) {
                    Iterator<AddressesListRes.Address> it = addresses.iterator();
                    while (it.hasNext()) {
                        AddressesListRes.Address a = it.next();
                        // An entry is removed when it is the same object or has an equal non-null
                        // id, so a separate copy with that id also goes. Example: deleting id 2
                        // from [id 1, id 2] leaves [id 1].
                        if (a == address || (a.id != null && a.id.equals(address.id))) it.remove();
                    }
                }
                // If nothing was loaded yet, addresses is still null, and that null is what the
                // view receives.
                view.showAddresses(addresses);
            }
        });
    }
}
