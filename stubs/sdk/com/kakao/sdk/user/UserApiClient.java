// Stand-in for the Kakao SDK's com.kakao.sdk.user.UserApiClient: signs in the account named by the
// system properties batterymon.kakao.id (numeric), batterymon.kakao.nickname and batterymon.kakao.email.
package com.kakao.sdk.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.User;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {

    private static final UserApiClient instance = new UserApiClient();

    public static UserApiClient getInstance() {
        return instance;
    }

    // There is no KakaoTalk app here, so logins always go through the Kakao account.
    public boolean isKakaoTalkLoginAvailable(Context context) {
        return false;
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    /**
     * Scopes are ignored here; the Kakao SDK asks the user to agree to them before issuing a new
     * token.
     */
    public void loginWithNewScopes(Context context, List<String> scopes, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    public void me(Function2<? super User, ? super Throwable, Unit> callback) {
        // The user comes from system properties here, whereas the Kakao SDK fetches it from the
        // Kakao API.
        Long id = Long.getLong("batterymon.kakao.id");
        post(() -> {
            if (id == null) {
                callback.invoke(null, noAccount());
            } else {
                Profile profile = new Profile(System.getProperty("batterymon.kakao.nickname"));
                Account account = new Account(profile, System.getProperty("batterymon.kakao.email"));
                callback.invoke(new User(id, account), null);
            }
        });
    }

    private void login(Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        Long id = Long.getLong("batterymon.kakao.id");
        post(() -> {
            if (id == null) {
                callback.invoke(null, noAccount());
            } else {
                callback.invoke(new OAuthToken("kakao-" + id), null);
            }
        });
    }

    private static Throwable noAccount() {
        return new IllegalStateException("no Kakao account configured (batterymon.kakao.id)");
    }

    // Results arrive on the main thread, as with the real SDK.
    private static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
