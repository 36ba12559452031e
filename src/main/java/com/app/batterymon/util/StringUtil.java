/*
 * Checks phone and email text; both return false for null or empty text before matching.
 */
package com.app.batterymon.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

public class StringUtil {
    /** An optional leading + and 7 to 15 digits, nothing else. */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{7,15}$");

    public static boolean isPhone(String text) {
        // matches() needs the whole text to fit: "+1234567" passes, "123456" (six digits) fails.
        return !TextUtils.isEmpty(text) && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
