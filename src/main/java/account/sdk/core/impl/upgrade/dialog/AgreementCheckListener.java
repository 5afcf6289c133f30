/*
 * Ties the update dialog's agreement checkbox to its confirm button, enabling or disabling the
 * button on each check change.
 */
package account.sdk.core.impl.upgrade.dialog;

import android.widget.CompoundButton;

/**
 * Enables the confirm button only while the agreement box is checked.
 */
public class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final UpdateDialog updateDialog;

    public AgreementCheckListener(UpdateDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // confirmButton may still be null; then the change has no effect.
        if (updateDialog.confirmButton != null) {
            updateDialog.confirmButton.setEnabled(isChecked);
        }
    }
}
