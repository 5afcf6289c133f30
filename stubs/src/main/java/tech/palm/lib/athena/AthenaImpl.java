/*
 * Stand-in for the outside analytics library (tech.palm.lib.athena), written for this module.
 * The real AthenaImpl sends usage events to an analytics service; this one writes each event to
 * the log and appends it to the public events list, so it can be checked.
 */
package tech.palm.lib.athena;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One method per event. Each entry in events is the event name, followed by ":" and the
 * arguments joined with "," when the event has any, e.g. "addressShow:2".
 */
public class AthenaImpl {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private static final String TAG = "AthenaImpl";
    private static final AthenaImpl INSTANCE = new AthenaImpl();

    private AthenaImpl() {
    }

    /**
     * The shared instance; it keeps nothing from the context.
     */
    public static AthenaImpl getInstance(Context context) {
        return INSTANCE;
    }

    private void track(String name, Object... args) {
        StringBuilder entry = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) {
            entry.append(i == 0 ? ":" : ",").append(args[i]);
        }
        String event = entry.toString();
        Log.d(TAG, "event " + event);
        events.add(event);
    }

    public void logoutCl() {
        track("logoutCl");
    }

    public void ucPersonalInfoCl() {
        track("ucPersonalInfoCl");
    }

    public void ucAccountSecurityCl() {
        track("ucAccountSecurityCl");
    }

    public void ucPrivacyCl() {
        track("ucPrivacyCl");
    }

    public void ucModifyPhotoCl() {
        track("ucModifyPhotoCl");
    }

    public void userCenterShow() {
        track("userCenterShow");
    }

    public void addressShow(int count) {
        track("addressShow", count);
    }

    public void addressAddCl() {
        track("addressAddCl");
    }

    public void privacyCenterShow() {
        track("privacyCenterShow");
    }

    public void pcPrivacyPolicyCl() {
        track("pcPrivacyPolicyCl");
    }

    public void pcUserAgreementCl() {
        track("pcUserAgreementCl");
    }

    public void hcNormalQuesCl() {
        track("hcNormalQuesCl");
    }

    public void hcNetworkInvalidShow() {
        track("hcNetworkInvalidShow");
    }

    public void pcNetworkInvalidShow() {
        track("pcNetworkInvalidShow");
    }

    public void smsFillEnd(String type, String scene) {
        track("smsFillEnd", type, scene);
    }

    /**
     * A named event; the extra's values, in key order, become its arguments.
     */
    public void report(String event, Bundle extra) {
        List<Object> args = new ArrayList<>();
        if (extra != null) {
            List<String> keys = new ArrayList<>(extra.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                args.add(extra.get(key));
            }
        }
        track(event, args.toArray());
    }
}
