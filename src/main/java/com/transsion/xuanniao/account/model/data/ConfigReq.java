/*
 * Describes the caller for the config request: the brand string from BrandUtils, the default
 * locale's bare language code, and the device id from AccountNavigator. generateReq reads all
 * three at call time, so a locale change is reflected only in requests built after it.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;

import java.util.Locale;

import app.account.sdk.lib.base.util.AccountNavigator;
import app.account.ui.BrandUtils;

/**
 * Request of the cloud config: who asks, in which language.
 */
public class ConfigReq {
    public String brand;
    public String language;
    public String deviceId;

    public static ConfigReq generateReq(Context context) {
        ConfigReq req = new ConfigReq();
        req.brand = BrandUtils.getBrandOs();
        req.language = Locale.getDefault().getLanguage();
        req.deviceId = AccountNavigator.getDeviceId(context);
        return req;
    }
}
