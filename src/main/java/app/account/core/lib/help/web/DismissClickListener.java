/*
 * The button listener that closes the no-network dialog.
 */
package app.account.core.lib.help.web;

import android.content.DialogInterface;

/**
 * "Got it": dismisses the no-network dialog.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {

    public NoNetDialogHelper helper;

    public DismissClickListener(NoNetDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Prefers the helper's stored dialog and falls back to the dialog that delivered the click
        // when the helper holds none.
        if (helper.dialog != null) {
            helper.dialog.dismiss();
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }
}
