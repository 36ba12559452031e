// Stand-in for the Kakao SDK's com.kakao.sdk.common.KakaoSdk: one-time SDK set-up with the app key.
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {

    private static String appKey;

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }
}
