/*
 * Turns the sign-in screen's requests into two posts to the account server: one asks for a code,
 * the other verifies it. Both build a request map with the account and the scene, and both
 * callbacks resend that same map when onReady fires. A sent code is reported back only to a
 * LoginActivity view, which starts its countdown. A verified code stores the tokens, the account
 * and the signed-in flag, then finishes the hosting activity.
 */
package app.account.core.lib.verify.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.util.HashMap;

import app.account.core.lib.verify.view.SmsCodeView;
import app.account.crypto.AccountManager;
import app.account.prefs.AccountPrefs;
import app.network.ApiCallback;
import app.network.ApiClient;

/**
 * Sends the SMS code and signs in with it.
 */
public class SmsCodePresenter {

    /**
     * The screen being served; when it is null, getContext returns null and every request is
     * skipped.
     */
    public SmsCodeView view;
    /** Reported with smsFillEnd and sent with every request, e.g. "login". */
    public String scene;

    public SmsCodePresenter(SmsCodeView view, String scene) {
        this.view = view;
        this.scene = scene;
    }

    public Context getContext() {
        return view != null ? view.getContext() : null;
    }

    /**
     * Asks the server to send a code to account; when it answers, the view starts its countdown.
     */
    public void sendCode(String account) {
        // Without a context no request is built, and the view hears nothing.
        final Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        final HashMap<String, String> req = new HashMap<>();
        req.put("account", account);
        req.put("scene", scene);
        new ApiClient(ctx).post("/sdk/verification/send-code", req, new ApiCallback<Object>(ctx, Object.class) {
            @Override
            public void onReady() {
                // The map is final, so this retry sends exactly the same fields to the same path
                // with the same callback.
                new ApiClient(ctx).post("/sdk/verification/send-code", req, this);
            }

            @Override
            public void onResult(int status, Object result, String tag) {
                // Neither status nor result is read: any answer that reaches onResult counts as
                // sent, and views other than LoginActivity are not told.
                if (view instanceof LoginActivity) {
                    ((LoginActivity) view).onCodeSent();
                }
            }
        });
    }

    /**
     * Signs in with account and code; on success stores tokens, account and the signed-in flag,
     * and the view finishes with RESULT_OK, opening the user center first unless "isFinish" is set.
     */
    public void login(String account, String code) {
        final Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        final HashMap<String, String> req = new HashMap<>();
        req.put("account", account);
        req.put("code", code);
        req.put("scene", scene);
        new ApiClient(ctx).post("/sdk/verification/verify-code-crypt", req, new ApiCallback<LoginRes>(ctx, LoginRes.class) {
            @Override
            public void onReady() {
                // The retry repeats the verification with the same account, code and scene,
                // reusing this callback.
                new ApiClient(ctx).post("/sdk/verification/verify-code-crypt", req, this);
            }

            @Override
            public void onResult(int status, LoginRes result, String tag) {
                // The loading dialog that the sign-in click opened is closed before the result is
                // checked, so a null result still clears it.
                if (ctx instanceof BaseActivity) {
                    ((BaseActivity) ctx).dismissLoading();
                }
                // A null result ends here: nothing is stored and the screen stays open.
                if (result == null) {
                    return;
                }
                AccountManager manager = AccountManager.ManagerHolder.instance;
                // Tokens are saved only when the answer carries them; the account is saved either
                // way.
                if (result.sdkToken != null) {
                    manager.saveToken(ctx, result.sdkToken.accessToken, result.sdkToken.refreshToken);
                }
                manager.saveAccount(ctx, result.account);
                AccountPrefs prefs = AccountPrefs.getInstance(ctx);
                // The signed-in flag is written after the account and the tokens, and applyChanges
                // commits it.
                prefs.setLoggedIn(true);
                prefs.applyChanges();
                // The result and finish steps apply only when the context is an activity;
                // otherwise only the stored state changes.
                if (ctx instanceof Activity) {
                    Activity activity = (Activity) ctx;
                    // Without "isFinish" nobody waits for the result (a sign-in after logout), so
                    // the user center is opened again.
                    if (!activity.getIntent().getBooleanExtra("isFinish", false)) {
                        activity.startActivity(new Intent(activity, UserCenterActivity.class));
                    }
                    // RESULT_OK is set whether or not the user center was started first.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }

            @Override
            public void showError(BaseData error, String tag) {
                // The base class handles the error first; this override adds only closing the
                // loading dialog.
                super.showError(error, tag);
                if (ctx instanceof BaseActivity) {
                    ((BaseActivity) ctx).dismissLoading();
                }
            }
        });
    }
}
