/*
 * Reads and writes one cached config object, kept as a JSON string in AccountPrefs, and answers
 * questions about it with fallbacks. Every static getter goes through get, which re-reads and
 * re-parses the stored string on each call, so nothing is held in memory between calls. save
 * stamps fetchTime just before writing, and needRefresh measures its interval from that stamp. A
 * value that is absent, zero or negative falls back to the matching DEFAULT_ constant.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.account.prefs.AccountPrefs;

/**
 * The cloud config, stored as JSON under AccountPrefs with the time it was fetched.
 */
public class CloudConfigRes {
    /**
     * Five minutes: 5 * 60 * 1000 = 300000 ms.
     */
    public static final long DEFAULT_VALID_PERIOD = 5 * 60 * 1000L;
    public static final int DEFAULT_COUNT = 60;
    /**
     * One day: 24 * 60 * 60 * 1000 = 86400000 ms.
     */
    public static final long DEFAULT_REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;

    /** Allowed distance between the client's and the server's clock, in ms. */
    public long validPeriod;
    /** Length of the SMS-code countdown, in seconds. */
    public int count;
    public String privacyVersion;
    public String userAgreementVersion;
    /** How long a fetched config stays fresh, in ms. */
    public long refreshInterval;
    /**
     * save sets this to the wall-clock time of the write, so any value that came with the server's
     * answer is overwritten before storing.
     */
    public long fetchTime;
    public PrivacyAgreementMap privacyAgreementMap;

    /**
     * The stored config, or null when none is stored or it cannot be read.
     */
    public static CloudConfigRes get(Context context) {
        String json = AccountPrefs.getInstance(context).getCloudConfig();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed JSON throws and becomes null, the same answer as an empty store, so
            // callers cannot tell the two apart.
            return new Gson().fromJson(json, CloudConfigRes.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void save(Context context, CloudConfigRes config) {
        // Mutates the caller's object, so the caller also sees the new fetchTime after the call.
        config.fetchTime = System.currentTimeMillis();
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        prefs.setCloudConfig(new Gson().toJson(config));
        // AccountPrefs stages setter values until applyChanges, so without this call get would
        // still read the old JSON.
        prefs.applyChanges();
    }

    public static long getValidPeriod(Context context) {
        CloudConfigRes config = get(context);
        return config != null && config.validPeriod > 0 ? config.validPeriod : DEFAULT_VALID_PERIOD;
    }

    public static int getCount(Context context) {
        CloudConfigRes config = get(context);
        return config != null && config.count > 0 ? config.count : DEFAULT_COUNT;
    }

    /**
     * Due when nothing is stored or the stored config is older than its refresh interval.
     */
    public static boolean needRefresh(Context context) {
        CloudConfigRes config = get(context);
        if (config == null) {
            return true;
        }
        // Example: refreshInterval 0 and fetchTime 25 hours ago; the interval falls back to
        // 86400000 ms, and 90000000 >= 86400000, so a refresh is due.
        long interval = config.refreshInterval > 0 ? config.refreshInterval : DEFAULT_REFRESH_INTERVAL;
        return System.currentTimeMillis() - config.fetchTime >= interval;
    }

    /**
     * True when the config names a privacy version other than the one the user agreed to.
     */
    public static boolean privacyNeedAgree(Context context) {
        CloudConfigRes config = get(context);
        // No stored config, or an empty version in it, never asks the user to agree again.
        return config != null && !TextUtils.isEmpty(config.privacyVersion)
                && !config.privacyVersion.equals(AccountPrefs.getInstance(context).getPrivacyVersion());
    }
}
