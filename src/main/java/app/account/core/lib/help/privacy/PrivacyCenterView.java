package app.account.core.lib.help.privacy;

import com.transsion.xuanniao.account.model.data.PolicyRes;

import app.context.ContextProvider;

/**
 * The privacy center as its presenter sees it.
 */
public interface PrivacyCenterView extends ContextProvider {
    /** code is the one given to loadPolicy ("policy", "usage" or "faq"). */
    void onPolicyResult(PolicyRes resultData, String code);
}
