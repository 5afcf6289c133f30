package sdk.account.internal.module.center.presenter;

import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

import app.context.ContextProvider;

/**
 * The address screen as the presenter sees it.
 */
public interface AddressListView extends ContextProvider {
    /** Shows the current list (possibly empty). */
    void showAddresses(ArrayList<AddressesListRes.Address> addresses);
}
