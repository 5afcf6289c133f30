/*
 * Reacts to the no-network page's reload button by handing the activity's current URL back to its
 * web view.
 */
package app.account.core.lib.help.web;

import com.transsion.xuanniao.account.comm.widget.NoWifiPage;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * The no-network page's reload: loads the activity's URL again when it is an http one.
 */
public class ReloadListener implements NoWifiPage.ReloadListener {

    public WebViewActivity activity;

    public ReloadListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReload() {
        String url = activity.url;
        // A null web view, a null url or a non-http address leaves the page as it is; "https"
        // addresses also pass the prefix test.
        if (activity.webView != null && url != null && url.startsWith("http")) {
            activity.webView.loadUrl(url);
        }
    }
}
