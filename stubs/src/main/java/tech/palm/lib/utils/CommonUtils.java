/*
 * Stand-in for the outside utility library (tech.palm.lib.utils), written for this module.
 * The real CommonUtils reads system properties among other things; this one reads them through
 * the hidden android.os.SystemProperties class by reflection.
 */
package tech.palm.lib.utils;

import java.lang.reflect.Method;

public class CommonUtils {

    /**
     * The system property's value, or "" when it is unset or cannot be read.
     */
    public static String SystemPropertiesGet(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value != null ? value.toString() : "";
        } catch (Throwable e) {
            return "";
        }
    }
}
