/*
 * Holds URL scheme names for external payment apps, and for two of them the Android package names
 * used to identify those apps.
 */
package com.app.batterymon.apiUtil;

/**
 * Supported payment application constants.
 */

public class PaymentScheme {

    /**kft 결제*/
    public static final String BANKPAY = "kftc-bankpay";
    public static final String PACKAGE_BANKPAY= "com.kftc.bankpay.android";

    /**isp 결제*/
    public static final String ISP = "ispmobile";
    public static final String PACKAGE_ISP= "kvp.jjy.MispAndroid320";


    /**
     * These two card-app entries give only a scheme, with no matching package constant.
     */
    public static final String KB_APPCARD = "kb-acp";

    public static final String HYUNDAI_APPCARD = "hdcardappcardansimclick";

}
