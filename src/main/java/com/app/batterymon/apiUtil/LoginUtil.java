/*
 * Counts the user as logged in whenever a non-empty token is stored in shared preferences.
 */
package com.app.batterymon.apiUtil;

import android.text.TextUtils;

import com.app.batterymon.util.SharePreferencesUtil;

public class LoginUtil {

    public static boolean isLogined(){
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        return !TextUtils.isEmpty(token);
    }
}
