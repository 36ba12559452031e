/*
 * Static wrapper around one private SharedPreferences file named after the app package, plus the
 * key names stored in it. The file and a single Editor are created on first use through
 * MyApplication.myApplication and cached in static fields, so every read and write shares them.
 * Saving an empty or null string, or false, removes the key. Reads then fall back to "" or false,
 * so a removed key reads the same as a stored empty value.
 */
package com.app.batterymon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.batterymon.activity.MyApplication;

public class SharePreferencesUtil {

    //手机号码
    public static  String TAG_PHONE="TAG_PHONE";
    //绑定手机
    public static  String TAG_BIND_PHONE="TAG_BIND_PHONE";
    //Key prefix of the cached policy texts; the policy type follows it
    public static  String TAG_POLICY="TAG_PRAVICY_POLICY";
    //是否同意收集位置信息
    public static  String TAG_LOCATION_AGREE_ITEM="TAG_LOCATION_AGREE_ITEM";
    /**
     * 登录后保存的信息
     */
    public static  String TAG_TOKEN = "TAG_TOKEN";

    public static String TAG_SOCIAL_ID = "TAG_SOCIAL_ID";

    public static String TAG_NAME = "TAG_NAME";

    public static String TAG_INTRODUCE = "TAG_INTRODUCE";

    public static String TAG_PICTURE = "TAG_PICTURE";

    //Address of the operator's logo, shown on the About screen
    public static String TAG_LOGO = "TAG_LOGO";

    //Currency symbol of the platform
    public static String TAG_CURRENCY = "TAG_CURRENCY";


    //Top-up amounts offered for recharging, separated by |
    public static String TAG_RECHARGE = "TAG_RECHARGE";

    //是否同意 条款
    public static  String TAG_AGREE_ITEM="TAG_AGREE_ITEM";

    /**
     * The card last chosen in the payment sheet, as JSON
     */
    public static  String TAG_CARD="TAG_CARD";

    //三方信息的key前缀
    public static  String TAG_SNS="TAG_SNS_";

    /**
     * Like TAG_SNS, these names end in an underscore so a suffix can be appended to form the full
     * key.
     */
    public static  String TAG_KAKAO="TAG_KAKAO_";
    public static  String TAG_FB="TAG_FB_";
    public static  String TAG_GOOGLE="TAG_GOOGLE_";
    public static  String TAG_NAVER="TAG_NAVER_";



    /**
     * Cached on first access; stays null until a getter runs.
     */
    private  static  SharedPreferences sharedPreferences;
    private  static  SharedPreferences.Editor editor;

    /**
     * Missing keys return an empty string.
     */
    public static String getStringData(String key) {
        return getSharedPrefrences().getString(key, "");
    }

    public  static  boolean  getBolleanData(String key) {
        return getSharedPrefrences().getBoolean(key, false);
    }


    public static void saveStringData(String key, String data) {
        if (!TextUtils.isEmpty(data)) {
            // commit writes synchronously, so the value is on disk when this returns.
            getEditor().putString(key, data).commit();
        } else {
            getEditor().remove(key).commit();
        }
    }

    public static void saveBolleanData(String key, boolean data) {
        // false is stored by removing the key; getBolleanData returns false for a missing key, so
        // both cases read back the same.
        if (data) {
            getEditor().putBoolean(key, data).commit();
        } else {
            getEditor().remove(key).commit();
        }
    }
    private  static  SharedPreferences getSharedPrefrences(){
        if(sharedPreferences!=null){
            return  sharedPreferences;
        }
        sharedPreferences= MyApplication.myApplication.getSharedPreferences(MyApplication.myApplication.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditor() {
        if (editor != null) {
            return editor;
        }
        // Called to make sure the preferences field is set before edit() is invoked on it.
        getSharedPrefrences();
        editor = sharedPreferences.edit();
        return editor;
    }


}
