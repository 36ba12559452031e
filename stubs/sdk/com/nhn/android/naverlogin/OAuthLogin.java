// Stand-in for Naver login 4.x's com.nhn.android.naverlogin.OAuthLogin: signs in the account named by
// the system property batterymon.naver.id.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLogin {

    private static final OAuthLogin instance = new OAuthLogin();

    private long expiresAt;

    public static OAuthLogin getInstance() {
        return instance;
    }

    // Nothing is logged by the stand-in.
    public void showDevelopersLog(boolean show) {
    }

    // No client registration is needed to sign in the configured account.
    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        boolean success = accountId() != null;
        if (success) {
            // Tokens last one hour (seconds since the epoch, as the real SDK reports).
            expiresAt = System.currentTimeMillis() / 1000 + 3600;
        }
        handler.sendEmptyMessage(success ? 1 : 0);
    }

    public String getAccessToken(Context context) {
        String id = accountId();
        return id == null ? null : "naver-" + id;
    }

    public String getRefreshToken(Context context) {
        String id = accountId();
        return id == null ? null : "refresh-" + id;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return "bearer";
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return accountId() == null ? OAuthErrorCode.ACCESS_DENIED : OAuthErrorCode.NONE;
    }

    public String getLastErrorDesc(Context context) {
        return accountId() == null ? "no Naver account configured (batterymon.naver.id)" : "";
    }

    private static String accountId() {
        return System.getProperty("batterymon.naver.id");
    }
}
