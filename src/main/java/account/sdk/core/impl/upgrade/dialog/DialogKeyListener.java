/*
 * Intercepts key events on the update dialog.
 */
package account.sdk.core.impl.upgrade.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes BACK so the update dialog is not closed without a choice.
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final UpdateDialog updateDialog;

    public DialogKeyListener(UpdateDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for BACK consumes both its press and its release, so the dialog stays;
        // all other keys get default handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
