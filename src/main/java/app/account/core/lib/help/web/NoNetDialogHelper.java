/*
 * Shared state for the in-app browser's no-network handling, handed to the dialog's listeners so
 * they can reach the dialog and the activity.
 */
package app.account.core.lib.help.web;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * Holds the in-app browser's no-network dialog (built by the activity on its first offline resume)
 * and the listener that loads the page again.
 */
public class NoNetDialogHelper {

    /**
     * Null until the activity builds it; DismissClickListener handles that case.
     */
    public PromptDialog dialog;
    public WebViewActivity activity;
    public RetryListener retryListener;

    public NoNetDialogHelper(WebViewActivity activity, RetryListener retryListener) {
        this.activity = activity;
        this.retryListener = retryListener;
    }
}
