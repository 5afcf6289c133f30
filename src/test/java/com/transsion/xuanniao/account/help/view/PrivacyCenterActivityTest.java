/*
 * Robolectric tests for the privacy center links and the in-app browser they open. open clicks a
 * row after the click throttle has passed, waits until a screen is started (the URL may need a
 * request first) and returns its intent. The first test checks which URL each row opens, with and
 * without a saved cloud config; the others drive the browser screen's back-key history, its
 * progress bar, URL refusal and its offline page and dialog.
 */
package com.transsion.xuanniao.account.help.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import app.account.ui.BrandUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stub.server.AccountServer;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyCenterActivityTest {
    /**
     * Runs for each test instance, so each test has its own server, and base is that server's
     * address.
     */
    AccountServer server = TestServer.start();
    String base = "http://localhost:" + server.getPort();

    Intent open(PrivacyCenterActivity a, int row) {
        SystemClock.sleep(600);
        a.findViewById(row).performClick();
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void linksOpenStoredOrFetchedUrls() {
        PrivacyCenterActivity a = Robolectric.buildActivity(PrivacyCenterActivity.class).setup().get();
        BrandUtils.standalone = false;
        // With standalone off and no saved config, the privacy row opens the server's plain
        // privacy path.
        assertEquals(base + "/legal-agreement/privacy", open(a, R.id.privacyPolicyL).getDataString());
        CloudConfigRes.save(a, new Gson().fromJson(server.cloudConfig, CloudConfigRes.class));
        // Once the server's config is saved, the agreement URL comes from it, with its own path.
        assertEquals(base + "/tecno-id/legal-agreement/usage", open(a, R.id.userAgreementL).getDataString());
        assertEquals(base + "/faq", open(a, R.id.faqL).getDataString());
    }

    @Test
    public void inAppBrowserWithoutOther() {
        // With checkActivities on, starting an intent that nothing resolves throws, so opening the
        // FAQ has to go to the in-app browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PrivacyCenterActivity p = Robolectric.buildActivity(PrivacyCenterActivity.class).setup().get();
        Intent i = open(p, R.id.faqL);
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        ShadowWebView sw = shadowOf(w.webView);
        assertEquals("FAQ", w.getActionBar().getTitle());
        assertEquals(base + "/faq", sw.getLastLoadedUrl());
        sw.pushEntryToHistory("a");
        sw.pushEntryToHistory("b");
        // With pages in the history, the back key goes back in the web view and is consumed.
        assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, sw.getGoBackInvocations());
        sw.performSuccessfulPageLoadClientCallbacks();
        w.webView.loadUrl(base);
        ShadowLooper.idleMainLooper();
        // After a finished page load the progress bar is hidden.
        assertEquals(View.GONE, w.progressBar.getVisibility());
        i.putExtra("url", "file:///etc/hosts");
        // A file URL is never loaded.
        assertNull(shadowOf(Robolectric.buildActivity(WebViewActivity.class, i).setup().get().webView).getLastLoadedUrl());
    }

    @Test
    public void offlineBrowser() {
        TestServer.setOnline(false);
        Intent i = new Intent().putExtra("url", base);
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, i).setup();
        WebViewActivity w = c.get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Offline, the browser shows the no-network page and the dialog together.
        assertTrue(w.noWifiPage.isShowing() && d.isShowing());
        View url = d.findViewById(R.id.urlTextView);
        url.performLongClick();
        // A long press copies the URL to the clipboard.
        assertEquals(base, w.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        url.performClick();
        assertEquals(base, shadowOf(w).getNextStartedActivity().getDataString());
        // A tap opens the URL in an outside viewer and closes the dialog.
        assertFalse(d.isShowing());
        c.pause().resume();
        // Resuming shows the dialog again, and the positive button closes it.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        w.webView.loadUrl("about:blank");
        w.noWifiPage.view.findViewById(R.id.reload).performClick();
        // Reload loads the intent's URL again, in place of the blank page.
        assertEquals(base, shadowOf(w.webView).getLastLoadedUrl());
        c.pause().resume();
        TestServer.setOnline(true);
        c.pause().resume();
        // Back online, a resume hides both the page and the dialog.
        assertFalse(w.noWifiPage.isShowing() || d.isShowing());
    }
}
