/*
 * Gives the module's activities shared helpers: one lazily made loading dialog, long and short
 * toasts, and the navigation bar height. It also sets up BrandUtils once per process, on the first
 * onCreate that runs.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import app.account.ui.BrandUtils;

/**
 * Base of the module's screens: a loading dialog, toasts and the bottom placeholder height.
 */
public class BaseActivity extends Activity {

    public ProgressDialog loadingDialog;

    /**
     * The first screen of the module to open sets the brand helpers up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static check makes every later screen skip the setup; the application context is
        // stored rather than the activity itself.
        if (BrandUtils.appContext == null) {
            BrandUtils.appContext = getApplicationContext();
            BrandUtils.checkStandalone(this);
        }
    }

    public void initView() {
    }

    /**
     * Height kept free at the bottom of a page for the system navigation bar; 0 when the platform
     * has none.
     */
    public int getPlaceholderHeight() {
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown resource, which makes the height 0.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // It is not cancelable, so only dismissLoading closes it.
            loadingDialog.setCancelable(false);
        }
        // A finishing activity does not show the dialog, and a dialog already open is not shown
        // twice.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Safe to call repeatedly or before any showLoading, since both the null and hidden cases
        // do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public String getFormattedString(int resId, Object... args) {
        // The arguments fill the resource's format placeholders through getString.
        return getString(resId, args);
    }
}
