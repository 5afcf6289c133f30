/*
 * Posts a request to the account server asynchronously, and first gives the callback the current
 * cipher session for reading the answer.
 */
package app.network;

import android.content.Context;

import app.account.crypto.AccountManager;
import app.account.sdk.lib.base.util.AccountNavigator;

/**
 * Sends a JSON request to the account server; the answer reaches the callback, which decrypts it
 * with the session set here.
 */
public class ApiClient {

    public final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public void post(String path, Object req, ApiCallback<?> callback) {
        // The session is set on every call, so a resend from onReady picks up the parameters
        // current at that moment.
        callback.session = AccountManager.ManagerHolder.instance.getCipherParams();
        new NetworkProxy().postAsync(context, AccountNavigator.getFullUrl(path), req, callback);
    }
}
