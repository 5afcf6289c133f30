/*
 * Holds the parts of the user-agreement update dialog that its listeners share: the PromptDialog,
 * the confirm button and the agreement text. needsUpdate compares the cloud config's
 * userAgreementVersion with the confirmed one in AccountPrefs, and storeVersion writes it back.
 * The constructor wraps the positive listener so the version is stored first.
 */
package account.sdk.core.impl.upgrade.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import app.account.prefs.AccountPrefs;

/**
 * State of the agreement update dialog; UserCenterActivity builds the PromptDialog itself.
 * Choosing confirm stores the config's user-agreement version before the caller's listener runs.
 */
public class UpdateDialog {
    public PromptDialog dialog;
    /**
     * The activity that shows the dialog; the link listeners also use it to open pages.
     */
    public Activity context;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    /**
     * Enabled and disabled by AgreementCheckListener as the agreement box changes.
     */
    public Button confirmButton;
    public TextView agreementView;

    public UpdateDialog(Activity context, final DialogInterface.OnClickListener positive,
                        DialogInterface.OnClickListener negative) {
        this.context = context;
        this.negativeListener = negative;
        // A null positive listener leaves positiveListener null, so this class stores no version
        // then.
        if (positive != null) {
            this.positiveListener = (d, which) -> {
                // The outer instance's context is read when the button is clicked, not at
                // construction.
                storeVersion(UpdateDialog.this.context);
                positive.onClick(d, which);
            };
        }
    }

    /** Closes the dialog while the activity is still alive. */
    public void dismiss(Activity activity) {
        // Skips a dialog that is not showing, and any activity that is null, finishing or
        // destroyed.
        if (dialog != null && dialog.isShowing() && activity != null
                && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    /** True when the stored cloud config names a user-agreement version other than the confirmed one. */
    public static boolean needsUpdate(Context context) {
        CloudConfigRes config = CloudConfigRes.get(context);
        // No config, or no version in it, means there is nothing to confirm.
        if (config == null || TextUtils.isEmpty(config.userAgreementVersion)) {
            return false;
        }
        // A version that was never confirmed cannot match, so the first config naming one yields
        // true; after storeVersion saves it, the same config yields false.
        return !config.userAgreementVersion.equals(AccountPrefs.getInstance(context).getUserAgreementVersion());
    }

    /** Marks the config's user-agreement version as confirmed. */
    private static void storeVersion(Context context) {
        CloudConfigRes config = CloudConfigRes.get(context);
        // Same guard as needsUpdate, so an empty version is never written.
        if (config == null || TextUtils.isEmpty(config.userAgreementVersion)) {
            return;
        }
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        prefs.setUserAgreementVersion(config.userAgreementVersion);
        prefs.applyChanges();
    }
}
