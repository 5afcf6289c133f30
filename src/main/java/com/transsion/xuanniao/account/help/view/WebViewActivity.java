/*
 * Opens legal and help pages. openUrl first fires an ACTION_VIEW intent for the URL, aimed at
 * Chrome when it is installed, and only if that throws starts this activity with "title" and "url"
 * extras. The activity sets up a WebView with file and content access and JavaScript off, mixed
 * content blocked and, below API 33, force dark following night mode, then loads the URL when it
 * starts with "http". Every onResume rechecks connectivity and, when offline, shows a NoWifiPage
 * and a no-network PromptDialog kept in NoNetDialogHelper, hiding both once the network is back.
 * The back key walks WebView history and onDestroy detaches and destroys the WebView.
 */
package com.transsion.xuanniao.account.help.view;

import app.account.sdk.lib.base.util.AccountNavigator;
import app.account.core.lib.help.web.AppWebChromeClient;
import app.account.core.lib.help.web.AppWebViewClient;
import app.account.core.lib.help.web.CopyUrlLongClickListener;
import app.account.core.lib.help.web.DismissClickListener;
import app.account.core.lib.help.web.NoNetDialogHelper;
import app.account.core.lib.help.web.ReloadListener;
import app.account.core.lib.help.web.RetryListener;
import app.account.core.lib.help.web.UrlClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.NoWifiPage;

import tech.palm.lib.athena.AthenaImpl;

public class WebViewActivity extends BaseActivity {

    public ProgressBar progressBar;
    public WebView webView;
    public String url;
    public NoWifiPage noWifiPage;
    public NoNetDialogHelper noNetDialog;

    /**
     * Any exception from building or starting the view intent, such as ActivityNotFoundException
     * when no app can handle it, sends the URL to this activity instead.
     */
    public static void openUrl(Context context, int titleRes, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            if (AccountNavigator.isAppInstalled(context, "com.android.chrome")) {
                //当前设备安装了Chrome则进行指定
                intent.setPackage("com.android.chrome");
            }
            context.startActivity(intent);

        } catch (Exception ex) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // The title travels as a string resource id; onCreate reads it with -1 meaning absent.
            intent.putExtra("title", titleRes);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout cannot be inflated the activity finishes at once, leaving webView null,
        // which onDestroy checks for.
        try {
            setContentView(R.layout.xn_activity_web_view);
        } catch (Exception e) {
            finish();
            return;
        }
        url = getIntent().getStringExtra("url");
        progressBar = findViewById(R.id.progress_bar);
        int titleRes = getIntent().getIntExtra("title", -1);
        // Without a title extra the action bar keeps its default title.
        if (titleRes != -1) getActionBar().setTitle(getString(titleRes));

        getActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Make sure web page is fit Screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Make sure zoom controls can work
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        // 允许了webview的缓存机制
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 下面这些不允许webview对文件，URL进行访问
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // 是否允许与JS交互
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(false);
        // 禁止混合内容加载
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 启用localStorage缓存机制
        settings.setDomStorageEnabled(true);
        // From API 33 this block is skipped; below it, force dark is set through androidx only
        // when the WebView supports the feature.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                // The mask keeps only the night bits: YES turns force dark on, NO and UNDEFINED
                // turn it off, anything else leaves the default.
                switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                        break;
                }
            }
        }
        WebViewClient webViewClient = new AppWebViewClient(this);
        WebChromeClient webChromeClient = new AppWebChromeClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Only URLs starting with "http", which covers "https", are loaded; a null, empty or
        // other-scheme URL leaves the page blank.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 判断当前网络是否可用
        boolean isNetworkAvailable = false;
        // Same test as the privacy center: on API 23 and up a Wi-Fi, cellular, VPN or Ethernet
        // transport on the active network, below that a connected active NetworkInfo; any
        // exception counts as offline.
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = manager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            isNetworkAvailable = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info != null) {
                        isNetworkAvailable = info.isConnected();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isNetworkAvailable = false;
            }
        }
        if (!isNetworkAvailable) {
            // The offline page and dialog helper are created on first need and reused on later
            // resumes.
            if(noWifiPage == null){
                noWifiPage = new NoWifiPage(this);
                noWifiPage.setReload(new ReloadListener(this));
            }
            noWifiPage.show(this);
            if(noNetDialog == null){
                noNetDialog = new NoNetDialogHelper(this, new RetryListener(this));
            }

            PromptDialog shownDialog = noNetDialog.dialog;
            // While the dialog is already showing, the event and the dialog step are skipped, so
            // repeated resumes log nothing new.
            if(!(shownDialog != null && shownDialog.isShowing())) {
                // 常见问题 faq页网络无效展示
                if (getIntent().getBooleanExtra("isFAQ", false)){
                    AthenaImpl.getInstance(this).hcNetworkInvalidShow();
                }else {
                    //隐私中心表内无网络展示
                    AthenaImpl.getInstance(this).pcNetworkInvalidShow();
                }
                String pageUrl = url;
                PromptDialog dialog = noNetDialog.dialog;
                // The first offline resume builds and shows the dialog with its title, note, a
                // dismiss button and the page URL; later ones only reshow it if hidden.
                if (dialog == null) {
                    noNetDialog.dialog = new PromptDialog.Builder(noNetDialog.activity, R.style.dialog_soft_input)
                            .setView(R.layout.xn_privacy_no_net_dialog)
                            .setTitle(noNetDialog.activity.getString(R.string.xn_no_net))
                            .setPositiveButton(noNetDialog.activity.getString(R.string.xn_got_it),
                                    new DismissClickListener(noNetDialog))
                            .show();
                    ((TextView) noNetDialog.dialog.findViewById(R.id.note))
                            .setText(noNetDialog.activity.getFormattedString(R.string.xn_privacy_no_net, ""));
                    TextView urlView = noNetDialog.dialog.findViewById(R.id.urlTextView);
                    urlView.setText(pageUrl);
                    // Tapping the URL and long-pressing it get separate handlers, both given the
                    // helper and the page URL.
                    urlView.setOnClickListener(new UrlClickListener(noNetDialog, pageUrl));
                    urlView.setOnLongClickListener(new CopyUrlLongClickListener(noNetDialog, pageUrl));
                } else if (!dialog.isShowing()) {
                    noNetDialog.dialog.show();
                }
            }
        } else {
            // Back online, the offline page is hidden and the dialog, if ever built, is dismissed.
            if (noWifiPage != null){
                noWifiPage.hide(this);
            }
            if(noNetDialog != null && noNetDialog.dialog != null){
                noNetDialog.dialog.dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; with no history left the key goes to the
        // superclass's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is removed from its parent before it is stopped and destroyed, and
            // super.onDestroy runs last.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
