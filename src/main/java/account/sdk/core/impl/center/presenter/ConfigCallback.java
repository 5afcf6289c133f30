/*
 * Receives the cloud config response and persists it through CloudConfigRes.save. On onReady it
 * reposts the request through the presenter's ConfigLoader, creating that loader lazily so later
 * retries share one instance. A null result leaves the stored config unchanged.
 */
package account.sdk.core.impl.center.presenter;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import account.sdk.core.impl.cloud.loader.ConfigLoader;
import app.network.ApiCallback;

/**
 * Stores the fetched cloud config; a retry goes through the presenter's ConfigLoader.
 */
public class ConfigCallback extends ApiCallback<CloudConfigRes> {
    public final UserCenterPresenter presenter;

    public ConfigCallback(UserCenterPresenter presenter, Context context, Class<CloudConfigRes> responseType) {
        super(context, responseType);
        this.presenter = presenter;
    }

    @Override
    public void onReady() {
        if (presenter.configLoader == null) {
            presenter.configLoader = new ConfigLoader();
        }
        presenter.configLoader.load(context, this);
    }

    @Override
    public void onResult(int status, CloudConfigRes result, String tag) {
        if (result != null) {
            CloudConfigRes.save(context, result);
        }
    }
}
