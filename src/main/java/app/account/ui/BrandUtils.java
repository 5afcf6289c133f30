/*
 * Decides which device brand the account UI presents and rewrites texts and legal URLs for it,
 * plus helpers for settings intents and file URIs. The device brand comes from the OS-type system
 * property paired with Build.BRAND. getLbdPathSegment and replaceBrand prefer a linked brand name
 * from the shared AccountManager, which is null until its store exists, and fall back to the
 * device brand. The static standalone flag set by checkStandalone short-circuits both, and the
 * static appContext, when set, supplies a resource brand name as a last fallback; both are read at
 * call time.
 */
package app.account.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.transsion.xuanniao.account.R;

import java.io.File;

import app.account.crypto.AccountManager;
import tech.palm.lib.utils.CommonUtils;

public class BrandUtils {

    public static Context appContext;
    public static boolean standalone = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context. API 9 and later
     * open the app's details page by package URI; 8 and earlier target the old details activity
     * with the package as an extra; the two ranges cover every level.
     */
    public static Intent getAppDetailsSettingsIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (sdkInt <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return intent;
    }

    /**
     * Reads client-id meta-data from a fixed installed package; an empty or absent id sets
     * standalone true, while any exception, such as a missing package or no meta-data bundle, sets
     * it false.
     */
    public static boolean checkStandalone(Context context) {
        try {
            String clientId = context.getPackageManager().getApplicationInfo(
                    "tech.palm.id", PackageManager.GET_META_DATA).metaData.getString("com.palm.id.clientId");
            standalone = TextUtils.isEmpty(clientId);
            return standalone;
        } catch (Exception ignored) {
            standalone = false;
            return false;
        }
    }

    /**
     * With the OS-type property empty, Build.BRAND alone decides, matched case-insensitively
     * against four names and returned in fixed casing. With it set, each OS type accepts only its
     * paired brand, one type accepting two; any other pairing returns "".
     */
    public static String getBrandOs() {
        String osType = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(osType)) {
            if ("Infinix".equalsIgnoreCase(brand)) {
                return "Infinix";
            } else if ("itel".equalsIgnoreCase(brand)) {
                return "itel";
            } else if ("TECNO".equalsIgnoreCase(brand)) {
                return "TECNO";
            } else if ("VIMOQ".equalsIgnoreCase(brand)) {
                return "VIMOQ";
            }
        } else {
            if ("xos".equalsIgnoreCase(osType) && "Infinix".equalsIgnoreCase(brand)) {
                return "Infinix";
            } else if ("itel".equalsIgnoreCase(osType)) {
                if ("VIMOQ".equalsIgnoreCase(brand)) {
                    return "VIMOQ";
                } else if ("itel".equalsIgnoreCase(brand)) {
                    return "itel";
                }
            } else if ("hios".equalsIgnoreCase(osType) && "TECNO".equalsIgnoreCase(brand)) {
                return "TECNO";
            }
        }
        return "";
    }

    /**
     * Same decision table as getBrandOs with " ID" appended; the check order differs but the
     * conditions don't overlap, so results match.
     */
    public static String getBrandIdName() {
        String osType = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(osType)) {
            if ("Infinix".equalsIgnoreCase(brand)) {
                return "Infinix ID";
            } else if ("itel".equalsIgnoreCase(brand)) {
                return "itel ID";
            } else if ("VIMOQ".equalsIgnoreCase(brand)) {
                return "VIMOQ ID";
            } else if ("TECNO".equalsIgnoreCase(brand)) {
                return "TECNO ID";
            }
        } else {
            if ("xos".equalsIgnoreCase(osType) && "Infinix".equalsIgnoreCase(brand)) {
                return "Infinix ID";
            } else if ("itel".equalsIgnoreCase(osType)) {
                if ("VIMOQ".equalsIgnoreCase(brand)) {
                    return "VIMOQ ID";
                } else if ("itel".equalsIgnoreCase(brand)) {
                    return "itel ID";
                }
            } else if ("hios".equalsIgnoreCase(osType) && "TECNO".equalsIgnoreCase(brand)) {
                return "TECNO ID";
            }
        }
        // The appended " ID" makes name non-empty whenever appContext is set, so the fixed default
        // applies only when appContext is null.
        String name = null;
        if (appContext != null) {
            name = appContext.getString(R.string.sdk_config_brand_id) + " ID";
        }
        return TextUtils.isEmpty(name) ? "TECNO ID" : name;
    }

    public static boolean hasFilesDir(Context context) {
        File f = context.getFilesDir();
        return f != null;
    }

    /**
     * FileProvider throws IllegalArgumentException for a file outside the authority's configured
     * paths; that case returns null.
     */
    public static Uri getFileUri(Context context, String authority, File file) {
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts the segment before every "legal-agreement", e.g. ".../legal-agreement/x" with
     * segment "s" becomes ".../s/legal-agreement/x". Only standalone mode gives an empty segment,
     * which leaves the URL unchanged.
     */
    public static String rewriteLegalUrl(String agreementUrl) {
        String segment = getLbdPathSegment();
        if (!TextUtils.isEmpty(segment)) {
            return agreementUrl.replace("legal-agreement", segment + "/legal-agreement");
        }
        return agreementUrl;
    }

    /**
     * A stored linked name wins over the device brand; in both paths, unrecognized names map to
     * the default segment.
     */
    public static String getLbdPathSegment() {
        if (standalone)
            return "";
        String linkedBdName = AccountManager.ManagerHolder.instance.getLinkedBd();
        Log.d("com.palm.id.log", "lbd = " + linkedBdName);
        String defaultName = "tecno-id";
        if (TextUtils.isEmpty(linkedBdName)) {
            String brandOs = getBrandOs();
            if (TextUtils.isEmpty(brandOs))
                return defaultName;
            if ("itel".equalsIgnoreCase(brandOs))
                return "itel-id";
            else if ("Infinix".equalsIgnoreCase(brandOs))
                return "infinix-id";
            else if ("VIMOQ".equalsIgnoreCase(brandOs))
                return "vimoq-id";
            return defaultName;
        } else {
            // Linked names are matched case-insensitively in the "<brand> ID" form that
            // getBrandIdName returns.
            if ("itel ID".equalsIgnoreCase(linkedBdName))
                return "itel-id";
            else if ("Infinix ID".equalsIgnoreCase(linkedBdName))
                return "infinix-id";
            else if ("VIMOQ ID".equalsIgnoreCase(linkedBdName))
                return "vimoq-id";
            return defaultName;
        }
    }

    /**
     * Replaces every occurrence of the built-in brand word: with a fixed name in standalone mode,
     * else the linked name, else getBrandOs, else the resource name when appContext is set. If all
     * are empty, text comes back unchanged.
     */
    public static String replaceBrand(String text) {
        if (standalone)
            return text.replace("TECNO", "Palm");
        String linkedBdName = AccountManager.ManagerHolder.instance.getLinkedBd();
        Log.d("com.palm.id.log", "lbd = " + linkedBdName);
        String brandName;
        if (TextUtils.isEmpty(linkedBdName)) {
            brandName = getBrandOs();
            if (TextUtils.isEmpty(brandName) && appContext != null) {
                brandName = appContext.getString(R.string.sdk_config_brand_id);
            }
        } else {
            // Removes every " ID", so a linked "X ID" becomes "X".
            linkedBdName = linkedBdName.replace(" ID", "");
            return text.replace("TECNO", linkedBdName);
        }

        return !TextUtils.isEmpty(brandName) ? text.replace("TECNO", brandName) : text;
    }

    /**
     * Hides the FAQ only for an unrecognized device whose resource flag is false; any recognized
     * brand shows it.
     */
    public static boolean shouldHideFaq(Context context) {
        return TextUtils.isEmpty(getBrandOs())
                && !context.getResources().getBoolean(R.bool.sdk_faq_is_show);
    }
}
