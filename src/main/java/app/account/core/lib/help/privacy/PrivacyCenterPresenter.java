/*
 * Requests a policy document by code from /app/policy and hands the answer to the privacy center
 * view. The code serves as the request field, the callback tag and the value reported back, and
 * onReady reposts the identical request.
 */
package app.account.core.lib.help.privacy;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

import app.network.ApiCallback;
import app.network.ApiClient;

/**
 * Fetches the policy URLs from the server when none is stored locally.
 */
public class PrivacyCenterPresenter {

    /** Cleared by the activity in onDestroy. */
    public PrivacyCenterView view;

    /** Posts /app/policy {code}; the answer goes to view.onPolicyResult with the same code. */
    public void loadPolicy(final String code) {
        if (view == null) return;
        // The context is taken once here and reused for the repost, even if the view is cleared
        // later.
        final Context ctx = view.getContext();
        final HashMap<String, String> req = new HashMap<>();
        req.put("code", code);
        new ApiClient(ctx).post("/app/policy", req, new ApiCallback<PolicyRes>(ctx, code, PolicyRes.class) {
            @Override
            public void onReady() {
                new ApiClient(ctx).post("/app/policy", req, this);
            }

            @Override
            public void onResult(int status, PolicyRes result, String tag) {
                // A view cleared in the meantime, or a null result, drops the answer.
                if (view != null && result != null) view.onPolicyResult(result, code);
            }
        });
    }
}
