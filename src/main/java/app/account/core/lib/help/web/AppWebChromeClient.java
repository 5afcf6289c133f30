/*
 * Updates WebViewActivity's progress bar with the loading percentage reported by the WebView.
 */
package app.account.core.lib.help.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * Mirrors the page's load progress on the activity's progress bar, hiding it at 100.
 */
public class AppWebChromeClient extends WebChromeClient {

    public WebViewActivity activity;

    public AppWebChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The bar may not exist; progress updates are then ignored.
        if (activity.progressBar == null) return;
        activity.progressBar.setProgress(newProgress);
        // Any value below 100 makes the bar visible again, so a new load after a finished one
        // shows it.
        activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}
