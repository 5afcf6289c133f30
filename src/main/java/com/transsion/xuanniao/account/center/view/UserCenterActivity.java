/*
 * Shows the signed-in account's profile screen: avatar, nickname, account id, and badges that
 * prompt the user to complete the profile or security settings. onCreate checks the "is_logged_in"
 * preference. When it is set, initContent builds the UI at once; otherwise LoginActivity is
 * started for a result and the UI is built only when that returns OK. initContent links a
 * UserCenterPresenter to this activity, shows the cached account from AccountManager and asks the
 * presenter for fresh data; this class implements the view side of UserCenterContract
 * (refreshUserInfo, logout, checkPrivacyAgreement). onActivityResult routes returns from child
 * screens by request code and then hands every result to PhotoHelper.
 */
package com.transsion.xuanniao.account.center.view;

import account.sdk.core.impl.center.photo.PhotoCallback;
import account.sdk.core.impl.center.photo.PhotoHelper;
import account.sdk.core.impl.center.presenter.AvatarDirProvider;
import account.sdk.core.impl.center.presenter.ConfigCallback;
import account.sdk.core.impl.center.presenter.UserCenterContract;
import account.sdk.core.impl.center.presenter.UserCenterPresenter;
import app.account.sdk.lib.analytics.AnalyticsConfig;
import app.account.sdk.lib.analytics.AnalyticsHelper;
import account.sdk.core.impl.cloud.loader.ConfigLoader;
import app.account.sdk.lib.base.util.AccountNavigator;
import app.network.ApiClient;
import account.sdk.core.impl.common.settings.AgreementSettings;
import app.account.crypto.AccountManager;
import app.account.ui.BitmapSaveTask;
import app.account.ui.BrandUtils;
import app.account.ui.PathCallback;
import app.account.core.lib.common.click.ThrottledClickListener;
import account.sdk.core.impl.common.widget.LinkMovementHelper;
import account.sdk.core.impl.common.widget.LinkSpan;
import account.sdk.core.impl.common.widget.OptionListAdapter;
import account.sdk.core.impl.privacy.dialog.PrivacyDialog;
import account.sdk.core.impl.upgrade.dialog.AgreementCheckListener;
import account.sdk.core.impl.upgrade.dialog.DialogKeyListener;
import account.sdk.core.impl.upgrade.dialog.PrivacySpanListener;
import account.sdk.core.impl.upgrade.dialog.UpdateDialog;
import account.sdk.core.impl.upgrade.dialog.UserAgreementSpanListener;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.ConfigReq;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.io.File;

import tech.palm.lib.athena.AthenaImpl;

public class UserCenterActivity extends BaseActivity implements UserCenterContract {
    public static int avatarVersion;
    /**
     * Created in initContent, so it stays null while the login screen launched from onCreate is
     * pending; that is why onActivityResult checks it for null before use.
     */
    public UserCenterPresenter presenter;
    /**
     * Created in initContent; its photo paths are written and read back by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    public PhotoHelper photoHelper;
    /**
     * Built on the first showOptionMenu call and reused afterwards; onOptionItemClick dismisses
     * it.
     */
    public PopupWindow optionPopup;
    /**
     * Request codes tell onActivityResult which screen returned; the password-setting flow's is
     * AccountNavigator.SET_PASSWORD_REQUEST.
     */
    public int personInfoRequestCode = 1007;
    public int loginRequestCode = 1001, refreshRequestCode = 1002, initRequestCode = 1003,
            logoutRequestCode = 1004, safeCenterRequestCode = 1005;
    /**
     * Set true by initContent and cleared by logout. onResume does its placeholder, cloud-config
     * and analytics work only while it is true, which also keeps onResume from looking up views
     * before setContentView has run.
     */
    public boolean needsRefresh;
    /**
     * True from the moment onCreate starts the login screen until its result arrives. It is saved
     * as "isReqLogin" so that a recreated activity does not launch a second login screen.
     */
    public boolean reqLoginPending;
    /**
     * Created on first need in checkPrivacyAgreement and reused on later resumes.
     */
    public PrivacyDialog agreementDialog;
    /**
     * Created on first need in showUpdateDialog and reused.
     */
    public UpdateDialog updateDialog;

    /**
     * Looks up the tapped entry in the same list that showOptionMenu gave the adapter, so
     * positions line up. Only optionType 1 acts, by logging out; the force flag comes from a
     * boolean resource. The popup is dismissed on every path, including a null entry.
     */
    private void onOptionItemClick(AdapterView<?> parent, View view, int position, long id) {
        OptionItem item = presenter.getOptionItems().get(position);
        if (item == null) {
            optionPopup.dismiss();
            return;
        }
        if (item.optionType == 1) {
            AthenaImpl.getInstance(this).logoutCl();

            boolean isForceLogout = getResources().getBoolean(R.bool.sdk_logout_is_force);

            presenter.logout(isForceLogout);
        }
        optionPopup.dismiss();
    }

    /**
     * Builds the page for a logged-in user; it is called from onCreate or after login returns OK.
     * setContentView must come first, because every findViewById below depends on it.
     */
    public final void initContent() {
        setContentView(R.layout.xn_activity_user_center);
        presenter = new UserCenterPresenter();
        // The view must be attached before the presenter is asked for data; onDestroy clears it
        // again.
        presenter.view = this;

        setupActionBar();
        ViewClickListener viewClickListener = new ViewClickListener();
        findViewById(R.id.infoL).setOnClickListener(viewClickListener);
        findViewById(R.id.safeCenterL).setOnClickListener(viewClickListener);
        findViewById(R.id.privacyCenterL).setOnClickListener(viewClickListener);
        // When BrandUtils.shouldHideFaq is true, the privacy row's label is replaced with
        // xn_privacy_center.
        if (BrandUtils.shouldHideFaq(this)) {
            TextView privacyCenterView = findViewById(R.id.privacyCenter);
            privacyCenterView.setText(R.string.xn_privacy_center);
        }
        findViewById(R.id.accountId).setOnClickListener(viewClickListener);
        findViewById(R.id.portrait).setOnClickListener(viewClickListener);

        this.photoHelper = new PhotoHelper(this, new PhotoCallback(this));
        OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setUpOverScroll();
        // Shows the stored account straight away, before the network request below returns.
        presenter.accountRes = AccountManager.ManagerHolder.instance.getAccount(this);
        refreshUserInfo(presenter.accountRes, null);
        // The action "update" is not "goPersonInfo", so if it reaches refreshUserInfo it only
        // redraws and does not open the personal info page.
        presenter.requestUserInfo("update");
        needsRefresh = true;
        View placeHolder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeHolder.getLayoutParams();
        // Sized from getPlaceholderHeight(); onResume repeats this so the height is recalculated
        // on each resume.
        params.height = getPlaceholderHeight();
        placeHolder.setLayoutParams(params);
        // Any failure in the update check or in building the dialog is only logged, so the rest of
        // the page still shows.
        try {
            if (UpdateDialog.needsUpdate(this)) {
                showUpdateDialog();
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * Works in two lazy stages. The UpdateDialog wrapper is created once, with two click
     * listeners: one only dismisses, the other dismisses and then logs out with the
     * resource-defined force flag. Its inner PromptDialog is built and shown on the first call.
     * Later calls only show it again if it has been hidden.
     */
    public final void showUpdateDialog() {
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDialog.dismiss(UserCenterActivity.this);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDialog.dismiss(UserCenterActivity.this);

                    boolean isForceLogout = getResources().getBoolean(R.bool.sdk_logout_is_force);

                    presenter.logout(isForceLogout);
                }
            });
        }
        UpdateDialog dialog = updateDialog;
        PromptDialog promptDialog = dialog.dialog;
        // A null inner dialog means this is the first call, so it is built here.
        if (promptDialog == null) {
            PromptDialog.Builder builder = new PromptDialog.Builder(dialog.context, R.style.dialog_soft_input)
                    .setView(R.layout.xn_brand_upgrade_note)
                    .setTitle(dialog.context.getString(R.string.xn_u_update)).setCanceledOnTouchOutside(false)
                    .setOnKeyListener(new DialogKeyListener(dialog));
            // A button is added only for a listener that is set, so a null listener leaves that
            // button out.
            if (dialog.positiveListener != null) {
                builder.setPositiveButton(dialog.context.getString(R.string.xn_confirm), dialog.positiveListener);
            }
            if (dialog.negativeListener != null) {
                builder.setNegativeButton(dialog.context.getString(R.string.xn_logout), dialog.negativeListener);
            }
            dialog.dialog = builder.show();
            // Stores the confirm button on the wrapper; it is disabled below when the agreement
            // must be accepted.
            dialog.confirmButton = dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView noteView = dialog.dialog.findViewById(R.id.note);
            noteView.setText(BrandUtils.replaceBrand(
                    dialog.context.getString(R.string.xn_account_update_tips, "Sample Account")));
            if (AgreementSettings.get(dialog.context).isRequired()) {
                // The confirm button stays disabled until the agreement is checked
                dialog.confirmButton.setEnabled(false);
                CheckBox agreementCheck = dialog.dialog.findViewById(R.id.agreementCheck);
                agreementCheck.setOnCheckedChangeListener(new AgreementCheckListener(dialog));
                dialog.agreementView = dialog.dialog.findViewById(R.id.agreement);
                String userAgreement = dialog.context.getString(R.string.xn_user_agreement);
                String privacyPolicy = dialog.context.getString(R.string.xn_privacy_policy);
                String agreementText = BrandUtils.replaceBrand(dialog.context
                        .getString(R.string.xn_u_agreement, "Sample Account", userAgreement, privacyPolicy));
                // Adds one extra space after the text, so the last link span never reaches the end
                // of the string.
                SpannableString spannable = new SpannableString(agreementText + " ");
                // Both phrases are searched in lowercase, so a capitalisation change in the
                // template still matches. The span covers exactly the phrase's length from where
                // it was found.
                int userAgreementStart = agreementText.toLowerCase().indexOf(userAgreement.toLowerCase());
                spannable.setSpan(new LinkSpan(dialog.context, new UserAgreementSpanListener(dialog)),
                        userAgreementStart, userAgreementStart + userAgreement.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int privacyPolicyStart = agreementText.toLowerCase().indexOf(privacyPolicy.toLowerCase());
                spannable.setSpan(new LinkSpan(dialog.context, new PrivacySpanListener(dialog)),
                        privacyPolicyStart, privacyPolicyStart + privacyPolicy.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.agreementView.setText(spannable);
                // Without this movement method the LinkSpan regions would not respond to taps.
                dialog.agreementView.setMovementMethod(LinkMovementHelper.getInstance());
            } else {
                // When no agreement is required, the whole privacy row is hidden and the confirm
                // button stays enabled.
                dialog.dialog.findViewById(R.id.privacyL).setVisibility(View.GONE);
            }
        } else if (!promptDialog.isShowing()) {
            dialog.dialog.show();
        }
    }

    /**
     * Replaces the standard title and home icon with a custom view that holds the title and the
     * overflow trigger. Any failure while filling that view is swallowed, so the page still opens
     * without them.
     */
    public final void setupActionBar() {
        ActionBar actionBar = getActionBar();
        int optionMask = ActionBar.DISPLAY_SHOW_CUSTOM;
        // The first argument turns SHOW_CUSTOM on; the mask also clears SHOW_TITLE and SHOW_HOME.
        // Up navigation is enabled separately, and onOptionsItemSelected finishes the activity on
        // android.R.id.home.
        actionBar.setDisplayOptions(optionMask,
                optionMask | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.xn_user_center_action_bar);
        try {
            TextView titleView = actionBar.getCustomView().findViewById(R.id.title);
            titleView.setText(BrandUtils.replaceBrand(getString(R.string.xn_app_name)));
            View optionMenu = actionBar.getCustomView().findViewById(R.id.menu_action);

            // The overflow trigger is wired only when sdk_logout_is_show is true; otherwise it is
            // hidden, and the logout menu can't be reached from here.
            boolean isShowLogout = getResources().getBoolean(R.bool.sdk_logout_is_show);
            if (isShowLogout) {
                optionMenu.setOnClickListener(v -> showOptionMenu());
            } else {
                optionMenu.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the default portrait for all three cases: while loading, for a null source and on a
     * load error.
     */
    public final RequestOptions getAvatarOptions() {
        return new RequestOptions().placeholder(R.drawable.xn_portrait_default)
                .fallback(R.drawable.xn_portrait_default)
                .error(R.drawable.xn_portrait_default);
    }

    @Override
    public Context getHostContext() {
        return this;
    }

    /**
     * Chooses between opening PersonInfoActivity and showing the set-password tip. An account with
     * an empty xuanniaoId counts as having a password, and a null account counts as not having
     * one. For example, if xuanniaoId is set and existPassword is false, the tip with "profile"
     * appears. When AccountNavigator.SET_PASSWORD_REQUEST later returns OK, onActivityResult marks
     * existPassword and calls this again.
     */
    public final void openPersonInfo() {
        boolean isExistPassword;
        AccountRes accountRes = presenter.accountRes;
        if (accountRes != null) {
            if (TextUtils.isEmpty(accountRes.xuanniaoId)) {
                isExistPassword = true;
            } else {
                isExistPassword = presenter.accountRes.existPassword;
            }
        } else {
            isExistPassword = false;
        }
        if (isExistPassword) {
            Intent intent = new Intent(this, PersonInfoActivity.class);
            startActivityForResult(intent, personInfoRequestCode);
        } else {
            AccountNavigator.showTip(this, getString(R.string.xn_set_pwd_note_msg), "profile");
        }
    }

    /**
     * On the first call, inflates the option list and builds the popup. Each call after that
     * toggles it: a visible popup is dismissed, a hidden one is anchored below the action bar's
     * custom view at its end edge, 1dp up.
     */
    public final void showOptionMenu() {
        if (optionPopup == null) {
            View optionList = LayoutInflater.from(this).inflate(R.layout.xn_option_list, null);
            ListView optionListView = optionList.findViewById(R.id.optionListView);
            optionListView.setAdapter(new OptionListAdapter(this, presenter.getOptionItems()));
            optionListView.setOnItemClickListener(this::onOptionItemClick);
            // A spec of 0 is UNSPECIFIED with size 0, so the list measures at its natural width;
            // 36dp is then added to that width for the popup.
            optionList.measure(0, 0);
            optionPopup = new PopupWindow(this, null, 0, R.style.OsListPopupWindowStyle);
            optionPopup.setContentView(optionList);
            optionPopup.setWidth(optionList.getMeasuredWidth() + ScreenUtil.dip2px(36));
            // Outside touches plus focus let a tap outside the popup close it.
            optionPopup.setOutsideTouchable(true);
            optionPopup.setFocusable(true);
        }
        if (optionPopup.isShowing()) {
            optionPopup.dismiss();
        } else {
            // The horizontal offset is mirrored in right-to-left layouts: -16dp there, 16dp
            // otherwise.
            if (Utils.isRtl()) {
                optionPopup.showAsDropDown(getActionBar().getCustomView(), ScreenUtil.dip2px(-16),
                        ScreenUtil.dip2px(-1),
                        Gravity.END);
            } else {
                optionPopup.showAsDropDown(getActionBar().getCustomView(), ScreenUtil.dip2px(16),
                        ScreenUtil.dip2px(-1),
                        Gravity.END);
            }
        }
    }

    /**
     * Decides between building the page and sending the user to log in. When not logged in, the
     * content view is never set here, so the page stays empty until onActivityResult gets the
     * login result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        boolean isLoggedIn = pref.getBoolean("is_logged_in", false);
        if (!isLoggedIn) {
            // On a fresh start, or on a restored state without a pending login, LoginActivity is
            // launched; it receives the incoming "source" extra and "isFinish" true. When the
            // saved state shows a login already in progress, no second one is started, and its
            // result still arrives through onActivityResult.
            if (savedInstanceState == null || !savedInstanceState.getBoolean("isReqLogin")) {
                Intent intent = new Intent(this, LoginActivity.class);
                String source = getIntent().getStringExtra("source");
                intent.putExtra("source", source);
                intent.putExtra("isFinish", true);
                startActivityForResult(intent, loginRequestCode);
            }
            // Set in both cases, so the flag stays true across the recreation until the login
            // result comes back.
            reqLoginPending = true;
        } else {
            initContent();
        }

    }

    /**
     * The privacy check runs on every resume and returns early when the user is not logged in.
     * Everything else waits for needsRefresh, which is true only after initContent.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkPrivacyAgreement();
        if (needsRefresh) {
            View placeHolder = findViewById(R.id.placeholder);
            ViewGroup.LayoutParams params = placeHolder.getLayoutParams();
            params.height = getPlaceholderHeight();
            placeHolder.setLayoutParams(params);
            // Cloud config is fetched only when CloudConfigRes says it is due and a network is
            // reachable. presenter.getView() is this activity while attached and null after
            // onDestroy; a null view or any exception leaves networkAvailable false.
            if (CloudConfigRes.needRefresh(this)) {
                // Only request the cloud config when a usable network is available
                boolean networkAvailable = false;
                Context context = presenter.getView();
                ConnectivityManager connectivityManager;
                if (context != null && (connectivityManager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Network activeNetwork = connectivityManager.getActiveNetwork();
                            if (activeNetwork != null) {
                                NetworkCapabilities capabilities =
                                        connectivityManager.getNetworkCapabilities(activeNetwork);
                                if (capabilities != null) {
                                    // From API 23 (M), the active network counts as available when
                                    // it has a Wi‑Fi, cellular, VPN or Ethernet transport; whether
                                    // it actually reaches the internet is not checked. Older
                                    // versions use NetworkInfo.isConnected().
                                    networkAvailable = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                                }
                            }
                        } else {
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo != null) {
                                networkAvailable = activeNetworkInfo.isConnected();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (networkAvailable) {
                    // The loader is created once on the presenter and reused on later resumes.
                    if (presenter.configLoader == null) {
                        presenter.configLoader = new ConfigLoader();
                    }
                    UserCenterActivity activity = presenter.getView();
                    ConfigCallback callback = new ConfigCallback(presenter, presenter.getView(), CloudConfigRes.class);
                    ConfigReq req = ConfigReq.generateReq(activity);
                    // Posts the generated ConfigReq to "/app/cloud/config"; ConfigCallback
                    // receives the reply typed as CloudConfigRes, together with the presenter and
                    // view.
                    new ApiClient(activity).post("/app/cloud/config", req, callback);
                }
            }

            // The login flag is read again, so the page-shown analytics event is sent only while
            // the user is still logged in.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            boolean isLoggedIn = pref.getBoolean("is_logged_in", false);
            if (isLoggedIn) {
                //Entering the user center page
                AthenaImpl.getInstance(this).userCenterShow();
            }
        }
    }

    /**
     * Routes by request code. Login OK builds the page and any other result finishes the activity;
     * the refresh code works the same way, but only sets needsRefresh. Returns from the safe
     * center and personal info screens reload the account from AccountManager and redraw. After
     * the chain, photoHelper sees every result, including codes that none of the branches matched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("com.palm.id.log", "onActivityResult " + requestCode + "," + resultCode);
        if (requestCode == loginRequestCode) {
            reqLoginPending = false;
            if (resultCode == Activity.RESULT_OK) {
                initContent();
            } else {
                finish();
            }
        } else if (requestCode == refreshRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                needsRefresh = true;
            } else {
                finish();
            }
        } else if (requestCode == AccountNavigator.SET_PASSWORD_REQUEST) {
            // After a password is set, the account is marked, saved and redrawn, and the personal
            // info page that the tip blocked is opened.
            if (resultCode == Activity.RESULT_OK && presenter != null) {
                AccountRes accountRes = presenter.accountRes;
                if (accountRes != null) {
                    accountRes.existPassword = true;
                }
                AccountManager accountManager = AccountManager.ManagerHolder.instance;
                accountManager.saveAccount(this, accountRes);
                refreshUserInfo(presenter.accountRes, null);
                openPersonInfo();
            }
        } else if (requestCode == initRequestCode) {
            // Builds the page whatever the result code.
            initContent();
        } else if (requestCode == logoutRequestCode) {
            // A cancelled logout only reloads the stored account into the presenter; the screen is
            // not redrawn here.
            if (resultCode == RESULT_OK) {
                logout();
            } else {
                if (presenter != null) {
                    presenter.accountRes = AccountManager.ManagerHolder.instance.getAccount(this);
                }
            }

        } else if (safeCenterRequestCode == requestCode) {
            if (presenter != null) {
                presenter.accountRes = AccountManager.ManagerHolder.instance.getAccount(this);
                refreshUserInfo(presenter.accountRes, null);
            }
        } else if (requestCode == personInfoRequestCode) {
            if (presenter != null) {
                presenter.accountRes = AccountManager.ManagerHolder.instance.getAccount(this);
                refreshUserInfo(presenter.accountRes, null);
            }
        }
        if (photoHelper != null) {
            photoHelper.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Detaching the view means the presenter no longer holds this activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.view = null;
        }
    }

    /**
     * Up navigation finishes the activity; the item is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the permission outcome on to photoHelper so the photo flow can continue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        photoHelper.onPermissionResult(requestCode, grantResults);
    }

    /**
     * Does nothing when the user is not logged in. A set "key_tudc_relogin" flag is cleared and
     * the check is skipped once, so the dialog can only appear on a later call. Otherwise the
     * PrivacyDialog is shown when CloudConfigRes.privacyNeedAgree is true; it is created once with
     * an empty listener. Errors are only logged.
     */
    @Override
    public void checkPrivacyAgreement() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        boolean isLoggedIn = pref.getBoolean("is_logged_in", false);
        if (!isLoggedIn) {
            return;
        }
        if (pref.getBoolean("key_tudc_relogin", false)) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("key_tudc_relogin", false);
            edit.apply();
            return;
        } else {
            try {
                boolean privacyNeedAgree = CloudConfigRes.privacyNeedAgree(this);
                if (privacyNeedAgree) {
                    if (agreementDialog == null) {
                        agreementDialog = new PrivacyDialog(this, new PrivacyDialog.Listener() {
                        });
                    }
                    agreementDialog.show();
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void logout() {
        // Cleared first, so that onResume stops its refresh work for this instance.
        needsRefresh = false;
        AccountNavigator.openLoginPage(this);

        AnalyticsHelper.report(this, AnalyticsConfig.getDefault(), null);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Records that the user logged out, then the activity finishes.
        editor.putBoolean("user_log_out", true);
        editor.apply();
        finish();
    }

    /**
     * Does nothing for a null account. The avatar source is tried in order: a cached file, then
     * the Base64 copy, then the URL through Glide. Each path that reaches a usable URL also saves
     * a cache copy on a new thread. Next it fills the name fields and sets the profile and
     * security badges. The action "goPersonInfo" opens the personal info page after the redraw.
     */
    @Override
    public void refreshUserInfo(AccountRes accountRes, String action) {
        if (accountRes == null) {
            return;
        }

        RoundImageView portrait = findViewById(R.id.portrait);

        if (getFilesDir() != null) {
            Bitmap bitmap = null;
            // The cache name is the URL's last segment, including its slash: for "a/b/abc.jpg" it
            // is "/abc.jpg", so the path ends in "avatar//abc.jpg". The writers below build that
            // same string, so reads and writes line up.
            if (!TextUtils.isEmpty(accountRes.avatarUrl) && accountRes.avatarUrl.lastIndexOf("/") != -1 && getFilesDir() != null) {
                String fileLastName = accountRes.avatarUrl.substring(accountRes.avatarUrl.lastIndexOf("/"));
                File file = AvatarDirProvider.getAvatarDir(this);
                String bitmapPath = file.getAbsolutePath() + "/OriPicture/avatar/" + fileLastName;
                try {
                    // decodeFile gives null when the file is missing, which leads to the fallbacks
                    // below.
                    bitmap = BitmapFactory.decodeFile(bitmapPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bitmap == null) {
                // With no Base64 copy, BitmapSaveTask gets a null bitmap and the URL. The callback
                // loads the saved path into the portrait, or the URL when the path is null.
                if (TextUtils.isEmpty(accountRes.base64Avatar)) {
                    PathCallback callback = new PathCallback() {
                        @Override
                        public void onBitmapSaved(String path) {
                            if (path == null) {
                                path = accountRes.avatarUrl;
                            }
                            Glide.with(getApplicationContext()).load(path).apply(getAvatarOptions()).into(portrait);
                            Log.d("com.palm.id.log", "saveAvatar success 1");
                        }
                    };

                    String avatarUrl = accountRes.avatarUrl;
                    if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.lastIndexOf("/") != -1 && getFilesDir() != null) {
                        String fileLastName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
                        File fileDir = new File(AvatarDirProvider.getAvatarDir(this).getAbsolutePath() + "/OriPicture/avatar");
                        if (!fileDir.exists()) {
                            // The directory is created before the save task starts writing into
                            // it.
                            fileDir.mkdirs();
                        }
                        String imagePath = fileDir.getPath() + "/" + fileLastName;
                        Thread th = new Thread(new BitmapSaveTask(null, avatarUrl, imagePath, callback));
                        th.start();
                    } else {
                        // No usable URL means nothing is saved; Glide then loads avatarUrl as it
                        // is, and the fallback or error drawable covers an empty value.
                        callback.onBitmapSaved(null);
                    }
                } else {
                    // The Base64 image is shown at once and also saved under the URL's file name,
                    // so later calls find it in the cache; this callback only logs.
                    Bitmap bitmapFromBase64 = AccountNavigator.decodeBase64(accountRes.base64Avatar);
                    portrait.setImageBitmap(bitmapFromBase64);
                    PathCallback callback = new PathCallback() {
                        @Override
                        public void onBitmapSaved(String path) {
                            Log.d("com.palm.id.log", "saveAvatar success 2");
                        }
                    };

                    String avatarUrl = accountRes.avatarUrl;
                    if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.lastIndexOf("/") != -1 && getFilesDir() != null) {
                        String fileLastName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
                        File fileDir = new File(AvatarDirProvider.getAvatarDir(this).getAbsolutePath() + "/OriPicture/avatar");
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        String imagePath = fileDir.getPath() + "/" + fileLastName;
                        Thread th = new Thread(new BitmapSaveTask(bitmapFromBase64, avatarUrl, imagePath, callback));
                        th.start();
                    } else {
                        callback.onBitmapSaved(null);
                    }
                }
            } else {
                portrait.setImageBitmap(bitmap);
            }
        } else {
            // Without a files directory, no cache is used and the URL goes straight to Glide.
            Glide.with(getApplicationContext()).load(accountRes.avatarUrl).apply(getAvatarOptions()).into(portrait);
        }

        TextView nickName = findViewById(R.id.nickName);
        // An empty nickname falls back to the username.
        if (TextUtils.isEmpty(accountRes.nickname)) {
            nickName.setText(accountRes.username);
        } else {
            nickName.setText(accountRes.nickname);
        }

        TextView accountIdView = findViewById(R.id.accountId);
        accountIdView.setText(accountRes.username);

        // Set when a click on the info row arrived before the account was loaded.
        if ("goPersonInfo".equals(action)) {
            openPersonInfo();
        }

        TextView infoLabel = findViewById(R.id.infoLabel);
        // The badges are computed from presenter.accountRes, the same object every caller in this
        // class passes. A missing avatar URL shows a red dot and the perfectInfo hint.
        boolean avatarMissing = presenter.accountRes != null && TextUtils.isEmpty(presenter.accountRes.avatarUrl);
        if (avatarMissing) {
            infoLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xn_red_point, 0);
            findViewById(R.id.perfectInfo).setVisibility(View.VISIBLE);
        } else {
            infoLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            findViewById(R.id.perfectInfo).setVisibility(View.GONE);
        }

        // 1: no password set, 2: no phone or email bound, -1: nothing to complete
        int safeCenterState;
        AccountRes currentAccount = presenter.accountRes;
        // A missing password takes priority over a missing phone or email. An account without a
        // xuanniaoId never gets a badge; for example, existPassword true with empty phone and
        // email gives state 2.
        if (currentAccount != null && !TextUtils.isEmpty(currentAccount.xuanniaoId)) {
            if (!currentAccount.existPassword) {
                safeCenterState = 1;
            } else if (TextUtils.isEmpty(currentAccount.phone) && TextUtils.isEmpty(currentAccount.email)) {
                safeCenterState = 2;
            } else {
                safeCenterState = -1;
            }
        } else {
            safeCenterState = -1;
        }

        TextView safeCenterLabel = findViewById(R.id.safeCenter);
        TextView perfectSafeView = findViewById(R.id.perfectSafe);

        switch (safeCenterState) {
            case 1:
                safeCenterLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xn_red_point, 0);
                perfectSafeView.setText(getString(R.string.xn_set_pwd));
                perfectSafeView.setVisibility(View.VISIBLE);
                break;
            case 2:
                safeCenterLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xn_red_point, 0);
                perfectSafeView.setText(getString(R.string.xn_set_safe));
                perfectSafeView.setVisibility(View.VISIBLE);
                break;
            default:
                safeCenterLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                perfectSafeView.setVisibility(View.GONE);
        }
    }

    @Override
    public File getPhotoFile() {
        return photoHelper.outFile;
    }

    /**
     * Deletes photoHelper's output file only if it exists as a regular file; a failure is printed
     * and ignored.
     */
    @Override
    public void deleteTempFile() {
        if (photoHelper != null) {
            try {
                File file = photoHelper.outFile;
                if (file != null && file.isFile()) {
                    photoHelper.outFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click handler shared by the rows and the portrait registered in initContent; it dispatches
     * on the view id. R.id.accountId is also registered but matches none of the ids below, so its
     * clicks do nothing here.
     */
    public class ViewClickListener extends ThrottledClickListener {
        public final UserCenterActivity activity;

        public ViewClickListener() {
            activity = UserCenterActivity.this;
        }

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.infoL) {
                AthenaImpl.getInstance(activity).ucPersonalInfoCl();

                // When the account has not loaded yet, user info is requested with "goPersonInfo",
                // so refreshUserInfo opens the page once the data arrives.
                if (activity.presenter.accountRes == null) {
                    activity.presenter.requestUserInfo("goPersonInfo");
                } else {
                    activity.openPersonInfo();
                }

            } else if (v.getId() == R.id.safeCenterL) {
                AthenaImpl.getInstance(activity).ucAccountSecurityCl();

                Intent intent = new Intent(activity, SafeCenterActivity.class);
                // Started for a result so that onActivityResult reloads and redraws the account on
                // return.
                activity.startActivityForResult(intent, activity.safeCenterRequestCode);
            } else if (v.getId() == R.id.privacyCenterL) {
                AthenaImpl.getInstance(activity).ucPrivacyCl();

                Intent intent = new Intent(activity, PrivacyCenterActivity.class);
                activity.startActivity(intent);
            }

            // Checked separately from the chain above; since the ids differ, at most one branch
            // runs per click.
            if (v.getId() == R.id.portrait) {
                String avatarUrl = activity.presenter.accountRes != null ?
                        activity.presenter.accountRes.avatarUrl : "";
                // With no avatar, tapping starts photo capture, but only when hasPermission()
                // returns true. With an avatar, the preview screen opens with its URL.
                if (TextUtils.isEmpty(avatarUrl)) {
                    AthenaImpl.getInstance(activity).ucModifyPhotoCl();

                    if (activity.photoHelper.hasPermission()) {
                        activity.photoHelper.takePhoto();
                    }
                } else {
                    Intent intent = new Intent(activity, PortraitPreviewActivity.class);
                    intent.putExtra("url", activity.presenter.accountRes != null ?
                            activity.presenter.accountRes.avatarUrl : "");
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Saves photoHelper's paths so a capture in progress survives recreation. isReqLogin is saved
     * in every case, so onCreate can tell a pending login apart.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoHelper != null && getFilesDir() != null) {
            outState.putString("currentPhotoPath", photoHelper.currentPhotoPath);
            outState.putString("imageUri", photoHelper.imageUri != null ? photoHelper.imageUri.toString() : null);

            File file = photoHelper.outFile;
            if (file != null) {
                outState.putString("outFile", file.getAbsolutePath());
            }
        }
        outState.putBoolean("isReqLogin", reqLoginPending);
    }

    /**
     * Restores only once photoHelper exists, which means the page has been built in onCreate. An
     * empty saved imageUri is skipped rather than parsed.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (photoHelper != null && getFilesDir() != null) {
            if (savedInstanceState.containsKey("currentPhotoPath")) {
                photoHelper.currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            }
            if (savedInstanceState.containsKey("imageUri") && !TextUtils.isEmpty(savedInstanceState.getString("imageUri"))) {
                photoHelper.imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
            if (savedInstanceState.containsKey("outFile")) {
                photoHelper.outFile = new File(savedInstanceState.getString("outFile"));
            }
        }
    }
}
