/*
 * Posts the generated config request to /app/cloud/config; the ConfigCallback gets the response
 * and also triggers the next load from its onReady.
 */
package account.sdk.core.impl.cloud.loader;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.ConfigReq;

import account.sdk.core.impl.center.presenter.ConfigCallback;
import app.network.ApiClient;

/**
 * Requests the cloud config.
 */
public class ConfigLoader {

    public void load(Context context, ConfigCallback callback) {
        new ApiClient(context).post("/app/cloud/config", ConfigReq.generateReq(context), callback);
    }
}
