// Stand-in for Naver login 4.x's com.nhn.android.naverlogin.data.OAuthErrorCode: the last login error.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE(""),
    ACCESS_DENIED("access_denied");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
