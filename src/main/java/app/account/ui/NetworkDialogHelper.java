/*
 * Shows one no-network prompt at a time, with a button that opens the system network settings.
 * Calls from other threads are re-posted to the main looper. The last dialog is held weakly, so a
 * still-showing one is reused instead of stacking a second, while a dismissed one can be
 * collected. DialogHolder provides the shared instance.
 */
package app.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

import java.lang.ref.WeakReference;

import app.network.MainHandler;

public class NetworkDialogHelper {

    /**
     * Weak so the long-lived shared helper doesn't keep the dialog and its context alive.
     */
    public WeakReference<PromptDialog> dialogRef;

    public static class DialogHolder {
        public static NetworkDialogHelper instance = new NetworkDialogHelper();
    }

    public void showNoNetworkDialog(Context context) {
        // Key and token recovery call this from OkHttp's worker thread; a dialog needs the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted lambda re-enters this method on the main thread, where the check passes.
            MainHandler.InstanceHolder.instance.mainHandler.post(() -> showNoNetworkDialog(context));
            return;
        }
        PromptDialog dialog = dialogRef != null ? dialogRef.get() : null;
        // A new dialog is built when none is held, it was collected, or it is no longer showing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new PromptDialog.Builder(context, R.style.dialog_soft_input)
                             .setTitle(context.getString(R.string.xn_no_net))
                             .setMessage(context.getString(R.string.xn_set_net_note))
                             .setPositiveButton(context.getString(R.string.xn_set_net),
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             try {
                                                 // If the wireless settings screen can't be started,
                                                 // the Wi-Fi settings screen is tried instead.
                                                 Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                                 context.startActivity(intent);
                                             } catch (Exception e) {
                                                 Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                 context.startActivity(intent);
                                             }
                                         }
                                     })
                             .setNegativeButton(context.getString(R.string.xn_cancel), null)
                             .create();
            dialogRef = new WeakReference<>(dialog);
        }
        // Skips show() for a reused dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
