/*
 * A WebViewClient for WebViewActivity that toggles the activity's progress bar around each page
 * load and decides which navigations the WebView follows.
 */
package app.account.core.lib.help.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * Shows the activity's progress bar while a page loads; only http(s) navigations stay in the view,
 * any other scheme is dropped.
 */
public class AppWebViewClient extends WebViewClient {

    public WebViewActivity activity;

    public AppWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request overload delegates to the string one, so both callback paths share one rule.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading. A null URL or a non-http scheme such as
        // mailto counts as handled and is not opened anywhere.
        return url == null || !(url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The progress bar is optional, so both page callbacks check it for null.
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
    }
}
