/*
 * Reads and stages account settings in the "AccountPrefs" SharedPreferences file: a logged-in
 * flag, privacy and user-agreement versions, a cloud config JSON string and a refresh time.
 * Getters read prefs directly; setters only put values into the PrefsBase editor, so nothing is
 * saved until applyChanges runs on the same instance.
 */
package app.account.prefs;

import android.content.Context;

import com.transsion.xuanniao.account.R;

public class AccountPrefs extends PrefsBase {

    public Context context;

    public AccountPrefs(Context context, String file) {
        super(context, file);
        this.context = context;
    }

    /**
     * Builds a new instance on each call, each with its own editor, so values set through one
     * instance are saved only by that instance's applyChanges.
     */
    public static AccountPrefs getInstance(Context context) {
        return new AccountPrefs(context.getApplicationContext(), "AccountPrefs");
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        ensureEditor();
        editor.putBoolean(KEY_IS_LOGGED_IN, loggedIn);
    }

    /**
     * With nothing stored, falls back to the version bundled as a string resource; the
     * user-agreement getter does the same.
     */
    public String getPrivacyVersion() {
        return prefs.getString(KEY_PRIVACY_VERSION, context.getString(R.string.xn_privacy_version));
    }

    public String getUserAgreementVersion() {
        return prefs
                .getString(KEY_USER_AGREEMENT_VERSION, context.getString(R.string.xn_user_agreement_version));
    }

    public String getCloudConfig() {
        return prefs.getString(KEY_CLOUD_CONFIG, "");
    }

    public void setPrivacyVersion(String version) {
        ensureEditor();
        editor.putString(KEY_PRIVACY_VERSION, version);
    }

    public void setUserAgreementVersion(String version) {
        ensureEditor();
        editor.putString(KEY_USER_AGREEMENT_VERSION, version);
    }

    public void setCloudConfig(String json) {
        ensureEditor();
        editor.putString(KEY_CLOUD_CONFIG, json);
    }

    public void setRefreshTime(long refreshTime) {
        ensureEditor();
        editor.putLong(KEY_REFRESH_TIME, refreshTime);
    }

    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_PRIVACY_VERSION = "privacy_version";
    private static final String KEY_USER_AGREEMENT_VERSION = "user_agreement_version";
    private static final String KEY_CLOUD_CONFIG = "key_cloud_config";
    private static final String KEY_REFRESH_TIME = "key_refresh_time";
}
