/*
 * Drives the user center's server calls: fetching the profile, logging out and uploading an
 * avatar. Each request is posted through ApiClient with an anonymous ApiCallback whose onReady
 * posts the same path and body again through itself. Results go to onAccount, which persists the
 * account, caches it and refreshes the page, or to localLogout, which ends the local session. The
 * view field is set from outside; each method does nothing, or skips its UI steps, while it is
 * null.
 */
package account.sdk.core.impl.center.presenter;

import android.content.Context;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import account.sdk.core.impl.cloud.loader.ConfigLoader;
import app.account.crypto.AccountManager;
import app.account.sdk.lib.base.util.AccountNavigator;
import app.network.ApiCallback;
import app.network.ApiClient;

/**
 * Talks to the server for the user center: profile, logout and avatar upload.
 */
public class UserCenterPresenter {
    public UserCenterActivity view;
    public AccountRes accountRes;
    /**
     * Created lazily by ConfigCallback.onReady and then shared by every later config retry.
     */
    public ConfigLoader configLoader;

    public UserCenterActivity getView() {
        return view;
    }

    /**
     * Fetches the profile, stores it and shows it; action is handed back to refreshUserInfo.
     */
    public void requestUserInfo(String action) {
        // Without a view there is no context for ApiClient, so the call is dropped.
        if (view == null) {
            return;
        }
        final String path = "/sdk/account/get-profile-crypt";
        // The body is empty; path and req are final so onReady can post the identical request
        // again.
        final HashMap<String, String> req = new HashMap<>();
        new ApiClient(view).post(path, req, new ApiCallback<AccountRes>(view, action, AccountRes.class) {
            @Override
            public void onReady() {
                new ApiClient(context).post(path, req, this);
            }

            @Override
            public void onResult(int status, AccountRes result, String tag) {
                if (result != null) {
                    // The tag delivered with the result is forwarded as the action, so the
                    // requested follow-up reaches refreshUserInfo.
                    onAccount(context, result, tag);
                }
            }
        });
    }

    /** One menu entry: logout (type 1). */
    public List<OptionItem> getOptionItems() {
        List<OptionItem> items = new ArrayList<>();
        OptionItem logout = new OptionItem();
        logout.optionType = 1;
        // Without a view no string resource can be read, so the title falls back to empty.
        logout.title = view != null ? view.getString(R.string.xn_logout) : "";
        items.add(logout);
        return items;
    }

    /**
     * Asks the server to revoke the token; the local sign-in is cleared on success, or on failure
     * too when force is set.
     */
    public void logout(final boolean force) {
        if (view == null) {
            return;
        }
        final String path = "/sdk/account/logout";
        final HashMap<String, String> req = new HashMap<>();
        // The loading indicator shown here is dismissed in localLogout.
        view.showLoading();
        new ApiClient(view).post(path, req, new ApiCallback<BaseData>(view, BaseData.class) {
            @Override
            public void onReady() {
                new ApiClient(context).post(path, req, this);
            }

            @Override
            public void onResult(int status, BaseData result, String tag) {
                // Any completed response clears the local sign-in; the BaseData result itself is
                // not inspected.
                localLogout(context);
            }

            @Override
            public void showError(BaseData error, String tag) {
                super.showError(error, tag);
                // Without force, an error leaves the local sign-in untouched.
                if (force) {
                    localLogout(context);
                }
            }
        });
    }

    /**
     * Uploads a new avatar (Base64 PNG); the returned account is stored and shown and the camera
     * file is deleted.
     */
    public void uploadAvatar(String base64) {
        if (view == null) {
            return;
        }
        final String path = "/sdk/account/update-profile-crypt";
        final HashMap<String, String> req = new HashMap<>();
        // The PNG string from PhotoCallback.encode travels as the base64Avatar field.
        req.put("base64Avatar", base64);
        view.showLoading();
        new ApiClient(view).post(path, req, new ApiCallback<AccountRes>(view, AccountRes.class) {
            @Override
            public void onReady() {
                new ApiClient(context).post(path, req, this);
            }

            @Override
            public void onResult(int status, AccountRes result, String tag) {
                // view is checked again here because it is a mutable field that can change while
                // the request is in flight.
                if (view != null) {
                    view.dismissLoading();
                }
                if (result != null) {
                    // A null action means the page only redraws the account and opens nothing
                    // else.
                    onAccount(context, result, null);
                }
                if (view != null) {
                    // The camera temp file is deleted whether or not the upload returned an
                    // account.
                    view.deleteTempFile();
                }
            }
        });
    }

    /**
     * Shared by the profile fetch and the avatar upload. The account is saved through
     * AccountManager before the cached copy and the page are updated.
     */
    private void onAccount(Context context, AccountRes result, String action) {
        AccountManager.ManagerHolder.instance.saveAccount(context, result);
        accountRes = result;
        if (view != null) {
            view.refreshUserInfo(result, action);
        }
    }

    private void localLogout(Context context) {
        if (view != null) {
            view.dismissLoading();
        }
        // Synced before view.logout, which per the contract expects the local sign-in to be
        // cleared already.
        AccountNavigator.syncAccount(context);
        if (view != null) {
            view.logout();
        }
    }
}
