/*
 * A long-press handler for the URL text of the no-network dialog. It copies the URL through the
 * system ClipboardManager and confirms the copy with a toast from the helper's activity.
 */
package app.account.core.lib.help.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.transsion.xuanniao.account.R;

/**
 * A long press on the URL in the no-network dialog copies it as plain text and says so.
 */
public class CopyUrlLongClickListener implements View.OnLongClickListener {

    public NoNetDialogHelper helper;
    public String url;

    public CopyUrlLongClickListener(NoNetDialogHelper helper, String url) {
        this.helper = helper;
        this.url = url;
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager cm = (ClipboardManager) helper.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("url", url));
            // The toast appears only when the copy actually happened.
            helper.activity.showToast(helper.activity.getString(R.string.xn_copied));
        }
        // Returning true consumes the long press even when no clipboard was available, so no click
        // follows it.
        return true;
    }
}
