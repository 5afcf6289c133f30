/*
 * Gathers static helpers that the account screens share: building server URLs, finding a stable
 * device id, ending the local sign-in, showing the set-password prompt and opening screens. The
 * device id and the sign-out both write through AccountPrefs and commit with applyChanges.
 * Sign-out clears the account and tokens through AccountManager before it lowers the signed-in
 * flag.
 */
package app.account.sdk.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.pwd.view.SetPasswordActivity;

import java.util.UUID;

import app.account.crypto.AccountManager;
import app.account.prefs.AccountPrefs;

/**
 * Server URLs, device id, local sign-in state and the screens other screens open.
 */
public class AccountNavigator {

    /** The password-setting flow's request code, as UserCenterActivity matches it. */
    public static final int SET_PASSWORD_REQUEST = 9001;

    /**
     * The server's base URL comes from the system property account.server.
     */
    public static String getFullUrl(String path) {
        return System.getProperty("account.server", "http://localhost:8090") + path;
    }

    /**
     * The platform's Android id, else an id made once and stored.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing or empty platform id falls back to the stored one.
        if (TextUtils.isEmpty(id)) {
            AccountPrefs prefs = AccountPrefs.getInstance(context);
            id = prefs.prefs.getString("device_id", "");
            // The first call that finds neither id makes a random UUID and stores it, so later
            // calls return that same id.
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.ensureEditor();
                prefs.editor.putString("device_id", id);
                prefs.applyChanges();
            }
        }
        return id;
    }

    /**
     * Ends the local sign-in: the account and tokens are cleared and the user is signed out.
     */
    public static void syncAccount(Context context) {
        AccountManager manager = AccountManager.ManagerHolder.instance;
        manager.clearAccount(context);
        // Tokens are overwritten with empty strings rather than removed.
        manager.saveToken(context, "", "");
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        prefs.setLoggedIn(false);
        prefs.applyChanges();
    }

    /**
     * The object as the given class, or null when it is not one.
     */
    public static <T> T cast(Object obj, Class<T> cls) {
        // Null in gives null out, because isInstance is false for null.
        return cls.isInstance(obj) ? cls.cast(obj) : null;
    }

    /**
     * Tells the user to set a password; the button opens the password-setting screen.
     */
    public static void showTip(Activity activity, String msg, String source) {
        new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                .setMessage(msg)
                .setPositiveButton(activity.getString(R.string.xn_set_pwd), (dialog, which) -> {
                    Intent intent = new Intent(activity, SetPasswordActivity.class);
                    intent.putExtra("source", source);
                    // Started for a result under SET_PASSWORD_REQUEST, so the calling activity
                    // gets the outcome in onActivityResult; the cancel button only closes the
                    // dialog.
                    activity.startActivityForResult(intent, SET_PASSWORD_REQUEST);
                })
                .setNegativeButton(activity.getString(R.string.xn_cancel), null)
                .show();
    }

    public static void openLoginPage(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static Bitmap decodeBase64(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // The lookup uses no flags; a missing package throws NameNotFoundException, which
            // becomes false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
