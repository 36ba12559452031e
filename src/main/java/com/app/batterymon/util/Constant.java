/*
 * Shared string constants: a log tag and the key names for the stored consent and first-run flags.
 */
package com.app.batterymon.util;

public class Constant {
    //全局使用的tag
    public static final String TAG_LOG = "TAG_LOG";

    //是否同意信息收集
    public static final String KEY_INFORMATION_AGREE_CHECK = "informationAgreeCheck";

    /**
     * 是否第一次运行应用
     */
    public static final String KEY_FIRST_RUN_CHECK = "firstRunCheck";
}
