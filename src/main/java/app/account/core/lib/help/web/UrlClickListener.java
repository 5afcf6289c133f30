/*
 * Opens the dialog's URL in a new web view screen titled like the current one, then closes the
 * no-network dialog the tap came from.
 */
package app.account.core.lib.help.web;

import android.view.View;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * Tapping the URL in the no-network dialog opens it (with the activity's own title) and dismisses
 * the dialog.
 */
public class UrlClickListener implements View.OnClickListener {

    public NoNetDialogHelper helper;
    public String url;

    public UrlClickListener(NoNetDialogHelper helper, String url) {
        this.helper = helper;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        WebViewActivity activity = helper.activity;
        // The title extra is passed on as read, which is -1 when the current intent carries none.
        WebViewActivity.openUrl(activity, activity.getIntent().getIntExtra("title", -1), url);
        // The helper's dialog field can be null here, so the dismiss is guarded.
        if (helper.dialog != null) helper.dialog.dismiss();
    }
}
