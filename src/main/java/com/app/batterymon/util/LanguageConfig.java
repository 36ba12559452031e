/*
 * Keeps the user's chosen language in the private sp_lng_name preferences under user_lng_value,
 * and reads the device locale. Both getUserLanguage variants read the same entry and return an
 * empty string when nothing was saved. The variant with no arguments goes through
 * MyApplication.myApplication, which must already be set when it runs.
 */
package com.app.batterymon.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.app.batterymon.activity.MyApplication;

import java.util.Locale;

public class LanguageConfig {
    //获取存在sp里的语言
    public static String getUserLanguage(Context context) {
        // An empty string means no language was saved.
        return context.getSharedPreferences("sp_lng_name", Context.MODE_PRIVATE)
                .getString("user_lng_value", "");
    }

    //获取存在sp里的语言
    public static String getUserLanguage() {
        // Same read as the Context overload, for callers that have no context at hand.
        return MyApplication.myApplication.getSharedPreferences("sp_lng_name", Context.MODE_PRIVATE)
                .getString("user_lng_value", "");
    }

    //保存用户选择的语言到sp
    public static void setUserLanguage(Context context, String language) {
        // apply writes to disk asynchronously, but a following read in this process already sees
        // the new value.
        context.getSharedPreferences("sp_lng_name", Context.MODE_PRIVATE)
                .edit()
                .putString("user_lng_value", language)
                .apply();
    }

    //获取用户设备语言
    public static Locale getDefaultLocale() {
        Locale systemLocale;
        // From Android N the configuration holds a locale list whose first entry is the primary
        // locale; older releases expose one locale field. Resources.getSystem gives the device
        // setting, not the app's own override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            systemLocale = Resources.getSystem().getConfiguration().locale;
        }

        return systemLocale;
    }

    public static void updateSystemLanguage(Context context) {
    }
}
