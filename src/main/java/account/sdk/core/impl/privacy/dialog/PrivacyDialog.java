/*
 * Shows a blocking prompt when the privacy policy has changed, building it once and reusing it on
 * later show calls. Agreeing copies privacyVersion from the stored CloudConfigRes into
 * AccountPrefs; disagreeing finishes the activity. The listener hears each choice only after the
 * dialog has dismissed itself and, on agree, after the version was saved.
 */
package account.sdk.core.impl.privacy.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import app.account.prefs.AccountPrefs;
import app.account.ui.BrandUtils;

/**
 * Asks the user to agree to an updated privacy policy. Agreeing stores the config's privacy
 * version; disagreeing closes the page. It cannot be cancelled.
 */
public class PrivacyDialog {

    /** Told about the user's choice, after the dialog handled it. */
    public interface Listener {
        default void onAgree() {
        }

        default void onDisagree() {
        }
    }

    public final Activity activity;
    public final Listener listener;
    /**
     * Null until the first show, then kept so repeated calls reuse one dialog.
     */
    public PromptDialog dialog;

    public PrivacyDialog(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // A dialog cannot be shown on a finishing or destroyed activity, so the call is skipped
        // then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog == null) {
            PromptDialog.Builder builder = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                    .setTitle(activity.getString(R.string.xn_privacy_policy))
                    .setMessage(BrandUtils.replaceBrand(activity.getString(R.string.xn_center_privacy_update_msg)))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            builder.setPositiveButton(activity.getString(R.string.xn_center_agree), (d, which) -> {
                CloudConfigRes config = CloudConfigRes.get(activity);
                // Without a stored config or version nothing is saved, yet the dialog still closes
                // and onAgree still runs.
                if (config != null && !TextUtils.isEmpty(config.privacyVersion)) {
                    AccountPrefs prefs = AccountPrefs.getInstance(activity);
                    prefs.setPrivacyVersion(config.privacyVersion);
                    prefs.applyChanges();
                }
                dialog.dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            });
            builder.setNegativeButton(activity.getString(R.string.xn_center_disagree), (d, which) -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDisagree();
                }
                // finish comes last so the listener runs while the activity is still alive.
                activity.finish();
            });
            dialog = builder.create();
        }
        // Prevents showing the same dialog twice when show is called again while it is visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
