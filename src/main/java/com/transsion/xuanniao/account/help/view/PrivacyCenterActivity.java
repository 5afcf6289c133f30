/*
 * Shows the privacy center, with entries for the privacy policy, the user agreement and, unless
 * BrandUtils.shouldHideFaq says otherwise, the FAQ, each opened with WebViewActivity.openUrl.
 * onCreate wires a PrivacyCenterPresenter to this activity as its view and onDestroy unlinks it.
 * Policy and agreement taps open the URL from PrivacyAgreementMap after
 * BrandUtils.rewriteLegalUrl, falling back to presenter.loadPolicy when it is empty; the FAQ tap
 * always goes through loadPolicy. onPolicyResult picks the page by the code string, and AthenaImpl
 * records the page view and each tap.
 */
package com.transsion.xuanniao.account.help.view;

import app.account.core.lib.common.click.ThrottledClickListener;
import app.account.ui.BrandUtils;
import app.account.core.lib.help.privacy.PrivacyCenterPresenter;
import app.account.core.lib.help.privacy.PrivacyCenterView;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import tech.palm.lib.athena.AthenaImpl;

public class PrivacyCenterActivity extends BaseActivity implements PrivacyCenterView {

    public PrivacyCenterPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_privacy_center);

        boolean isOOBE = getIntent().getBooleanExtra("is_oobe", false);

        presenter = new PrivacyCenterPresenter();
        // The presenter gets this activity as its view before any tap can reach loadPolicy.
        presenter.view = this;

        getActionBar().setTitle(getString(R.string.xn_help_and_private));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        HelpLinkClickListener listener = new HelpLinkClickListener();
        findViewById(R.id.privacyPolicyL).setOnClickListener(listener);
        findViewById(R.id.userAgreementL).setOnClickListener(listener);


        // When shouldHideFaq returns true, the FAQ group is hidden and faqL gets no listener.
        // Otherwise faqL is wired to the same listener as the other links.
        if (BrandUtils.shouldHideFaq(this)) {
            // With the FAQ hidden, the title becomes the privacy center name and the help header
            // is hidden as well.
            getActionBar().setTitle(getString(R.string.xn_privacy_center));
            findViewById(R.id.privacyHead).setVisibility(View.GONE);
            findViewById(R.id.faqGroup).setVisibility(View.GONE);
        } else {
            findViewById(R.id.faqL).setOnClickListener(listener);
        }

        // 启用过滚效果
        ((OverBoundNestedScrollView) findViewById(R.id.scrollView)).setUpOverScroll();

        // 进入隐私中心页面
        AthenaImpl.getInstance(this).privacyCenterShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the presenter's reference to this activity once it is destroyed.
        presenter.view = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home finishes the activity, but the item still goes to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 30001 with RESULT_OK closes this screen as well.
        if (requestCode == 30001 && resultCode == RESULT_OK) finish();
    }

    @Override
    public void onPolicyResult(PolicyRes resultData, String code) {
        // The codes match those passed to loadPolicy; any other code, "faq" included, opens
        // faqUrl.
        if ("usage".equals(code)) {
            WebViewActivity.openUrl(PrivacyCenterActivity.this, R.string.xn_user_agreement, resultData.usageUrl);
        } else if ("policy".equals(code)) {
            WebViewActivity.openUrl(PrivacyCenterActivity.this, R.string.xn_privacy_policy, resultData.privacyUrl);
        } else {
            WebViewActivity.openUrl(PrivacyCenterActivity.this, R.string.xn_faq, resultData.faqUrl);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Each branch logs its own click event before opening or loading the page.
     */
    public class HelpLinkClickListener extends ThrottledClickListener {

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.privacyPolicyL) {
                // 隐私协议点击
                AthenaImpl.getInstance(PrivacyCenterActivity.this).pcPrivacyPolicyCl();
                // A null or empty local URL makes the presenter load it under the code "policy"
                // instead of opening it here.
                String url = PrivacyAgreementMap.getPrivacyUrl(PrivacyCenterActivity.this);
                if (TextUtils.isEmpty(url)) {
                    presenter.loadPolicy("policy");
                } else {
                    WebViewActivity.openUrl(PrivacyCenterActivity.this, R.string.xn_privacy_policy, BrandUtils.rewriteLegalUrl(url));
                }
            } else if (v.getId() == R.id.userAgreementL) {
                // 用户协议点击
                AthenaImpl.getInstance(PrivacyCenterActivity.this).pcUserAgreementCl();
                // Same order as the policy branch, with the code "usage" when no local URL exists.
                String url = PrivacyAgreementMap.getAgreementUrl(PrivacyCenterActivity.this);
                if (TextUtils.isEmpty(url)) {
                    presenter.loadPolicy("usage");
                } else {
                    WebViewActivity.openUrl(PrivacyCenterActivity.this, R.string.xn_user_agreement, BrandUtils.rewriteLegalUrl(url));
                }
            } else if (v.getId() == R.id.faqL) {
                //常见问题 faq页点击
                AthenaImpl.getInstance(PrivacyCenterActivity.this).hcNormalQuesCl();
                // 判断当前网络是否可用
                boolean isNetworkAvailable = false;
                // Counts as online on API 23 and up when the active network has a Wi-Fi, cellular,
                // VPN or Ethernet transport, and below that when the active NetworkInfo is
                // connected; no manager, no network or any exception leaves it false.
                ConnectivityManager manager = (ConnectivityManager) PrivacyCenterActivity.this.getApplicationContext()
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
                //常见问题 faq页网络无效展示
                if(!isNetworkAvailable){
                    AthenaImpl.getInstance(PrivacyCenterActivity.this).hcNetworkInvalidShow();
                }
                // The FAQ loads whether or not the network check passed; the check only decides
                // whether the invalid-network event is logged.
                presenter.loadPolicy("faq");
            }
        }
    }
}
