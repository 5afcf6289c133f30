/*
 * Picks a per-language URL out of the stored cloud config. Each getter re-reads the config through
 * CloudConfigRes.get and hands one of its two maps to forLanguage. forLanguage tries the default
 * locale's language code first and then "en". A missing config, missing map or missing entry gives
 * null at whatever level it is missing.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

/**
 * Part of the cloud config: maps a language to the privacy policy and user agreement URLs.
 */
public class PrivacyAgreementMap {
    public HashMap<String, String> privacy;
    public HashMap<String, String> agreement;

    public static String getPrivacyUrl(Context context) {
        CloudConfigRes config = CloudConfigRes.get(context);
        return config == null || config.privacyAgreementMap == null ? null
                : forLanguage(config.privacyAgreementMap.privacy);
    }

    public static String getAgreementUrl(Context context) {
        CloudConfigRes config = CloudConfigRes.get(context);
        return config == null || config.privacyAgreementMap == null ? null
                : forLanguage(config.privacyAgreementMap.agreement);
    }

    /**
     * The URL for the device language, else the English one.
     */
    public static String forLanguage(HashMap<String, String> urls) {
        if (urls == null) {
            return null;
        }
        // The key is a bare language code such as "fr", so all regions of one language share an
        // entry. Example: with language "fr", the map {en: A} returns A, while the map {de: B}
        // returns null.
        String url = urls.get(Locale.getDefault().getLanguage());
        return url != null ? url : urls.get("en");
    }
}
