/*
 * Reads a boolean resource telling whether the agreement checkbox must be ticked. get wraps the
 * application context, so the instance holds no activity reference, and isRequired reads the
 * resource again on each call.
 */
package account.sdk.core.impl.common.settings;

import android.content.Context;

import com.transsion.xuanniao.account.R;

/**
 * Whether the update dialog requires checking the agreement box (bool resource sdk_agreement_is_required).
 */
public class AgreementSettings {
    public final Context context;

    public AgreementSettings(Context context) {
        this.context = context;
    }

    public static AgreementSettings get(Context context) {
        return new AgreementSettings(context.getApplicationContext());
    }

    public boolean isRequired() {
        return context.getResources().getBoolean(R.bool.sdk_agreement_is_required);
    }
}
