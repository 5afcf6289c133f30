/*
 * Inherits onReload unchanged, so a retry reloads the activity's http URL exactly as the overlay's
 * reload button does.
 */
package app.account.core.lib.help.web;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * The same reload as ReloadListener, held by NoNetDialogHelper.
 */
public class RetryListener extends ReloadListener {

    public RetryListener(WebViewActivity activity) {
        super(activity);
    }
}
