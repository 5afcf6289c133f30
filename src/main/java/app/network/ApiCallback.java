/*
 * Turns OkHttp call results for account API requests into main-thread callbacks: subclasses get
 * onResult for parsed data, showError for failures, and onReady after a recovery step. onResponse
 * checks and unwraps bodies from URLs matching signedPaths using session, then parses them into
 * responseType. Error replies drive recovery: 400301 runs applyKey, 400302 stores a server clock
 * offset, 401 runs refreshToken, and 400000 or a rejected refresh posts PostLoginTask. Recovery
 * runs synchronously on the calling thread and signals success through postReady. signedPaths and
 * keyApplying are static and shared by every instance, while the retry counters belong to one
 * callback.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.data.ErrorExtend;
import com.transsion.xuanniao.account.model.data.LoginRes;

import app.account.crypto.CipherParams;
import app.account.crypto.AccountManager;
import app.account.prefs.AccountPrefs;
import app.account.prefs.PrefsBase;
import app.account.ui.NetworkDialogHelper;
import app.account.sdk.lib.base.util.AccountNavigator;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ApiCallback<T> implements Callback {

    /**
     * Passed unchanged to onResult and showError; the two-argument constructor leaves it null.
     */
    public String tag;

    public Class<T> responseType;

    /**
     * Must be set before a response from a signedPaths URL arrives, because dataJson and the
     * isSafe check both read it; a null session throws into onResponse's catch and ends as a
     * generic failure.
     */
    public CipherParams session;

    public Context context;

    /**
     * Per-instance counters: tokenRetryCount caps refreshToken at three attempts for this
     * callback, and keyErrorCount counts 400302 replies until the second one reports failure.
     */
    public int tokenRetryCount = 0;
    public int keyErrorCount = 0;

    /**
     * Shared by every instance: a response whose URL contains any of these paths is treated as
     * signed, and its envelope is checked and unwrapped before parsing.
     */
    public static ArrayList<String> signedPaths = new ArrayList<>();
    /**
     * Guards applyKey across all callbacks, so that only one key application runs at a time.
     */
    public static AtomicBoolean keyApplying = new AtomicBoolean(false);

    static {
        signedPaths.add("/sdk/login/login-by-password-with-captcha-crypt");
        signedPaths.add("/sdk/account/get-profile-crypt");
        signedPaths.add("/sdk/account/update-profile-crypt");
        signedPaths.add("/sdk/account/bind-phone-email-crypt");
        signedPaths.add("/app/address/list-crypt");
        signedPaths.add("/app/address/new-crypt");
        signedPaths.add("/app/address/update-crypt");
        signedPaths.add("/sdk/login/login-by-third-crypt");
        signedPaths.add("/sdk/password/new-crypt");
        signedPaths.add("/sdk/password/reset-crypt");
        signedPaths.add("/sdk/password/change-crypt");
        signedPaths.add("/sdk/password/verify-crypt");
        signedPaths.add("/sdk/verification/verify-code-crypt");
        signedPaths.add("/client/token-crypt");
    }

    public ApiCallback(Context context, String tag, Class<T> responseType) {
        this.tag = tag;
        this.responseType = responseType;
        this.context = context;
    }
    public ApiCallback(Context context, Class<T> responseType) {
        this.responseType = responseType;
        this.context = context;
    }

    /**
     * Runs on the main thread after a recovery step succeeds (a new key, a refreshed token or a
     * stored clock offset), not after a normal result.
     */
    public abstract void onReady();

    /**
     * Receives transport failures. Both branches use code 1 and differ only in message text, which
     * the default showError replaces with the unavailable text anyway.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("com.example.id.log", call.request().url() + "onFailure IOException response ----->" + e );
        e.printStackTrace();

        BaseData data = new BaseData();
        if (e instanceof SocketTimeoutException) {//判断超时异常
            data.code = 1;
            data.message = context.getString(R.string.xn_request_timeout);
            deliverFailure(data);
        } else {
            data.code = 1;
            data.message = context.getString(R.string.xn_net_unavailable);
            deliverFailure(data);
        }
    }

    /**
     * Success bodies go to deliverSuccess, after signature handling when the URL is signed. Bodies
     * of a 400 reply are routed by BaseData.code, a 401 starts refreshToken, and other statuses
     * fail. Any exception, including a body that does not parse, ends in the catch and fails with
     * the HTTP status as its code.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Gson gson;
        String json;
        try {
            Log.d("com.example.id.log", "onResponse code ----->"+ response.code());

            if (response.isSuccessful()) {
                // The body stream can be read only once, and every branch reads it at most once.
                json = response.body().string();

                // An empty success body skips parsing and delivers a null result, so onResult must
                // accept null.
                if (json != null && !"".equals(json)) {
                    Log.d("com.example.id.log", call.request().url() + " response -----> success");
                    gson = new Gson();

                    boolean signNeed = false;
                    boolean noSign = true;
                    String url = call.request().url().toString();
                    // Substring match over the whole URL, so a longer path or a query string that
                    // contains an entry also counts; the first hit ends the loop.
                    for (int i = 0; i < signedPaths.size(); i++) {
                        if (url.contains(signedPaths.get(i))) {
                            signNeed = true;
                            break;
                        }
                    }

                    if (signNeed) {
                        EncryptRes encryptRes = gson.fromJson(json, EncryptRes.class);
                        // A failed signature check still parses the raw body as BaseData so that
                        // its code reaches showError, but with the fixed unavailable message.
                        if (!encryptRes.checkSign()) {
                            BaseData baseData = gson.fromJson(json, BaseData.class);
                            baseData.message = context.getString(R.string.xn_net_unavailable);
                            deliverFailure(baseData);
                            return;
                        } else {
                            // From here json holds the payload returned by dataJson, not the raw
                            // envelope; both the isSafe check and the final parse use this
                            // payload.
                            json = encryptRes.dataJson(session);
                            Log.d("com.example.id.log", " response -----> checkSign success");
                            if (!encryptRes.isSafe(json, session.transform)) {
                                Log.d("com.example.id.log", " response -----> not safe");
                                BaseData baseData = gson.fromJson(json, BaseData.class);
                                baseData.message = context.getString(R.string.xn_net_unavailable);
                                deliverFailure(baseData);
                                return;
                            }
                        }
                    } else {
                        Log.d("com.example.id.log", " response -----> noSign " + noSign + " " + signNeed);
                    }

                    // For unsigned paths json is still the raw body.
                    T obj = gson.fromJson(json, responseType);
                    deliverSuccess(obj);
                } else {
                    Log.d("com.example.id.log", call.request().url() + " response -----> null");
                    deliverSuccess(null);
                }
            } else {
                if (response.code() == 400) {
                    json = response.body().string();
                    Log.d("com.example.id.log", call.request().url() + " response -----> error param" + response.code() + json);

                    gson = new Gson();
                    BaseData baseData = gson.fromJson(json, BaseData.class);
                    // Only the callback that flips keyApplying from false runs applyKey,
                    // synchronously on this thread; others that see 400301 while it is set deliver
                    // nothing.
                    if (baseData.code == 400301) {
                        if (!keyApplying.getAndSet(true)) {
                            applyKey();
                        }
                    } else if (baseData.code == 400302) {
                        ErrorExtend errorExtend = baseData.errorExtend;
                        // A 400302 reply without errorExtend delivers nothing.
                        if (errorExtend != null) {
                            keyErrorCount++;
                            // 与服务器的时间差在有效期内时记为0
                            long now = System.currentTimeMillis();
                            // Positive means the server clock is ahead of the device.
                            long timeDiff = errorExtend.currentTime - now;
                            // Example: server time 10,000 and now 12,500 give -2,500; with a valid
                            // period of 3,000 the stored value is 0, and with 2,000 it stays
                            // -2,500.
                            if (Math.abs(timeDiff) <= CloudConfigRes.getValidPeriod(context)) {
                                timeDiff = 0L;
                            }
                            PrefsBase prefs = AccountPrefs.getInstance(context);
                            prefs.ensureEditor();
                            prefs.editor.putLong("key_time_diff", timeDiff);
                            prefs.applyChanges();
                            // onReady is posted on each such reply. On the second one a failure is
                            // also delivered and the counter resets, so a third reply counts as
                            // the first again.
                            postReady();
                            if (keyErrorCount > 1) {
                                baseData.message = context.getString(R.string.xn_net_unavailable);
                                deliverFailure(baseData);
                                keyErrorCount = 0;
                            }
                        }
                    } else if (baseData.code == 400000) {
                        // The relogin task is posted only for a logged-in account, and the failure
                        // is delivered in either case.
                        if (AccountPrefs.getInstance(context).isLoggedIn()) {
                            MainHandler.InstanceHolder.instance.mainHandler.post(new PostLoginTask(ApiCallback.this));
                        }
                        deliverFailure(baseData);
                    } else {
                        deliverFailure(baseData);
                    }
                } else if (response.code() == 401) {
                    // The 401 body is read only for the log.
                    json = response.body().string();
                    Log.d("com.example.id.log", call.request().url() + " response ----->" + response.code() + json);

                    // Blocks this callback thread while the refresh request runs.
                    refreshToken();
                } else {
                    json = response.body().string();
                    gson = new Gson();
                    // Other error statuses are also expected to carry a BaseData JSON body; its
                    // message is replaced.
                    BaseData baseData = gson.fromJson(json, BaseData.class);
                    baseData.message = context.getString(R.string.xn_net_unavailable);
                    Log.d("com.example.id.log", call.request().url() + " response ----->" + json);
                    deliverFailure(baseData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("com.example.id.log", call.request().url() + "Exception response ----->" + e.getMessage());
            BaseData data = new BaseData();
            // Uses the HTTP status, so a 200 reply whose parsing threw is reported with code 200.
            data.code = response.code();
            data.message = context.getString(R.string.xn_net_unavailable);
            deliverFailure(data);
        }
    }

    /**
     * Aliveness is checked here, when posting; if the context is gone, the failure is dropped and
     * showError never runs.
     */
    public void deliverFailure(final BaseData data) {
        if (isContextAlive()) {
            MainHandler.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("com.example.id.log", "postFailed");
                    showError(data, tag);
                }
            });
        }
    }

    /**
     * Status is always 0 for delivered results, and the result is dropped when the context is no
     * longer alive.
     */
    public void deliverSuccess(final T result) {
        if (isContextAlive()) {
            MainHandler.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResult(0, result, tag);
                }
            });
        }
    }

    public abstract void onResult(int status, T result, String tag);

    /**
     * Only a BaseActivity context gets UI: loading is always dismissed, and the fixed unavailable
     * text is shown only when error.message is non-empty. That is how the cleared message for
     * 400006 keeps the toast hidden.
     */
    public void showError(BaseData error, String tag) {
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.dismissLoading();
            if (!TextUtils.isEmpty(error.message)) {
                String errorMsg = baseActivity.getString(R.string.xn_net_unavailable);
                baseActivity.showMessage(errorMsg);
            }
        }
    }

    /**
     * Final, so every recovery path reaches onReady through the same aliveness check and
     * main-thread post.
     */
    public final void postReady() {
        if (isContextAlive()) {
            MainHandler.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onReady();
                }
            });
        }
    }

    /**
     * A null context is dead, a BaseActivity is alive until it is finishing, and any other Context
     * counts as alive.
     */
    public final boolean isContextAlive() {
        boolean alive = false;
        if (context != null) {
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                alive = !activity.isFinishing();
            } else {
                alive = true;
            }
        }
        return alive;
    }

    // 是否有可用的 Wi-Fi、蜂窝、VPN 或以太网连接
    private static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
            // On API 23 and later the transports of the active network decide; older versions fall
            // back to NetworkInfo.isConnected. Any exception counts as offline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return false;
                }
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the stored refresh token with postSync, so it must not run on the main thread; from
     * onResponse it runs on the OkHttp callback thread. Once three attempts have been made on this
     * instance it returns with no callback.
     */
    public final void refreshToken() {
        if (tokenRetryCount >= 3) {
            return;
        }
        tokenRetryCount++;
        Log.d("com.example.id.log", " refreshToken");

        Gson gson;
        HashMap<String, String> req = new HashMap<>();
        req.put("refreshToken",
                AccountManager.ManagerHolder.instance.getRefreshToken(context));

        Response res = null;
        String url = AccountNavigator.getFullUrl("/sdk/login/refresh-token");
        boolean isAvailable = isNetworkAvailable(context);
        if (isAvailable) {
            res = new NetworkProxy().postSync(context, url, req);
        } else {
            // Offline, only an Activity context gets the no-network dialog, and no request is
            // sent.
            if (context instanceof Activity) {
                NetworkDialogHelper.DialogHolder.instance.showNoNetworkDialog(context);
            }
        }

        try {
            if (res.isSuccessful()) {
                String json = res.body().string();
                Log.d("com.example.id.log", " refreshToken -----> isSuccessful");

                gson = new Gson();
                LoginRes.SdkToken sdkToken = gson.fromJson(json, LoginRes.SdkToken.class);
                // The tokens and the refresh time are stored before onReady is posted.
                AccountManager.ManagerHolder.instance.saveToken(context, sdkToken.accessToken, sdkToken.refreshToken);
                AccountPrefs prefs = AccountPrefs.getInstance(context);
                prefs.setRefreshTime(System.currentTimeMillis());
                prefs.applyChanges();
                postReady();
            } else {
                if (res.code() == 400) {
                    String json = res.body().string();
                    Log.d("com.example.id.log", " refreshToken -----> ERROR_PARAM"  + json);

                    gson = new Gson();
                    BaseData baseData = gson.fromJson(json, BaseData.class);
                    Log.d("com.example.id.log", " refreshToken -----> data.code " +baseData.code);

                    // The failure is posted before PostLoginTask on the same main handler, so it
                    // runs first when both are queued; the task is posted even if the context is
                    // no longer alive.
                    if (baseData.code == 400006) {
                        baseData.message = ""; // 清空提示信息，不弹出提示
                        deliverFailure(baseData);
                        MainHandler.InstanceHolder.instance.mainHandler.post(new PostLoginTask(ApiCallback.this));
                    } else {
                        deliverFailure(baseData);
                    }
                } else {
                    BaseData data = new BaseData();
                    data.code = res.code();
                    data.message = context.getString(R.string.xn_net_unavailable);
                    deliverFailure(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData data = new BaseData();
            // Without a network no request was made and res is null; that fails as a transport
            // failure does.
            data.code = res != null ? res.code() : 1;
            data.message = context.getString(R.string.xn_net_unavailable);
            deliverFailure(data);

            Log.d("com.example.id.log", " refreshToken ----->" + e.getMessage());
        } finally {
            // Closing releases the connection whether the reply succeeded, failed or threw.
            if (res != null) {
                res.close();
            }
        }
    }


    /**
     * Runs only while keyApplying is true. The empty-key return and the finally both clear the
     * flag, so a later 400301 can start another attempt. Like refreshToken, it blocks the calling
     * thread.
     */
    public final void applyKey() {
        ApplyKeyReq req = new ApplyKeyReq();
        req.publicKey1061 = AccountManager.ManagerHolder.instance.getSignatureKeyBase64(context);
        // Without a key, no request is sent and the failure uses code 400.
        if (TextUtils.isEmpty(req.publicKey1061)) {
            Log.d("com.example.id.log", "applyKey publicKey1061 = null");
            BaseData data = new BaseData();
            data.code = 400;
            data.message = context.getString(R.string.xn_net_unavailable);
            deliverFailure(data);
            keyApplying.set(false);
            return;
        }
        // The request carries the key, its hash and the device id.
        req.keyId = AccountManager.ManagerHolder.instance.getSignatureKeyHash(context);
        req.deviceId = AccountNavigator.getDeviceId(context);

        Gson gson;
        Response res = null;

        String url = AccountNavigator.getFullUrl("/sdk/config/apply-key");
        boolean isAvailable = isNetworkAvailable(context);
        if (isAvailable) {
            res = new NetworkProxy().postSync(context, url, req);
        } else {
            if (context instanceof Activity) {
                NetworkDialogHelper.DialogHolder.instance.showNoNetworkDialog(context);
            }
        }

        try {
            // Success posts onReady without reading the body; the response is closed below.
            if (res.isSuccessful()) {
                Log.d("com.example.id.log", "applyKey -----> isSuccessful");
                postReady();
            } else {
                if (res.code() == 400) {
                    String json = res.body().string();
                    Log.d("com.example.id.log", " applyKey -----> ERROR_PARAM"  + json);

                    gson = new Gson();
                    BaseData baseData = gson.fromJson(json, BaseData.class);
                    Log.d("com.example.id.log", " applyKey -----> data.code " +baseData.code);

                    deliverFailure(baseData);
                } else {
                    BaseData data = new BaseData();
                    data.code = res.code();
                    data.message = context.getString(R.string.xn_net_unavailable);
                    deliverFailure(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData data = new BaseData();
            data.code = res != null ? res.code() : 1;
            data.message = context.getString(R.string.xn_net_unavailable);
            deliverFailure(data);

            Log.d("com.example.id.log", " applyKey ----->" + e.getMessage());
        } finally {
            if (res != null) {
                res.close();
            }
            // Cleared even when res is null or parsing threw.
            keyApplying.set(false);
        }
    }
}
