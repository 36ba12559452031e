/*
 * Shared base for every request: it works out which kind of account is signed in and sets the
 * matching identity fields. The token constructor reads the stored phone and social id, copies the
 * token into token, email or a provider id field, then calls currentLoginType to turn those fields
 * into login_type. Subclasses set their own fields only after this has run, so login_type reflects
 * stored preferences, not later assignments. The no-arg constructor skips all of this and leaves
 * login_type null.
 */
package com.app.batterymon.net.bean.requst;

import android.text.TextUtils;
import android.util.Log;

import com.app.batterymon.util.SharePreferencesUtil;

public class BaseRequest {


    /**
     * Starts at 1 and no constructor here changes it.
     */
    public int oid = 1;
    public String token;
    public String email;
    public String facebook_id;
    public String google_id;
    public String sns_id;

    public String naver_id;
    public String kakao_id;

    /**
     * Maps the identity fields to a code. No token gives 1. A token with no stored social id gives
     * 3, or 4 if email is set. Facebook, Google, sns, naver and kakao give 5 to 9. A social id
     * that matched no provider gives 1.
     */
    private int currentLoginType() {
        String socialId = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_SOCIAL_ID);
        Log.d("BaseRequest", "kakao_id : " + kakao_id + ", naver_id : " + naver_id + ", email : " + (email != null ? "***" : null) + ", token : " + (token != null ? "***" : null));
        Log.d(getClass().getName(), "currentLoginType : " + socialId);

        // Kept when token is null, or when a social id is stored but no provider field was set.
        int loginType = 1;

        // A null token field short-circuits to 1, for example when the constructor stored the
        // argument in email instead.
        if (token != null) {
            Log.d("??????", "token is not null");
            // The social id is read from preferences again here, so it matches the value the
            // constructor branched on, as long as the preference does not change in between.
            if (socialId == null || TextUtils.isEmpty(socialId)) {
                if (email != null) {
                    loginType = 4;
                } else {
                    loginType = 3;
                }
            } else if (facebook_id != null) {
                loginType = 5;
            } else if (google_id != null) {
                loginType = 6;
            } else if (sns_id != null) {
                loginType = 7;
            } else if (naver_id != null) {
                loginType = 8;
            } else if (kakao_id != null) {
                loginType = 9;
            }
        }

        return loginType;
    }

    /**
     * Leaves token, email, the provider ids and login_type null, so requests built this way carry
     * no account identity.
     */
    public BaseRequest() {

    }

    /**
     * With no stored social id, a stored phone sends the argument to token; with no phone it goes
     * to email. With a social id, the first provider tag it contains decides which id field gets
     * the social id minus that tag, and the argument always goes to token.
     */
    public BaseRequest(String token) {
        String userPhone = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE);

        String socialId = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_SOCIAL_ID);

        Log.d("userPhone", "userPhone : " + userPhone + ", token : " + (token != null ? "***" : null) + ", socialId : " + socialId);
        // TextUtils.isEmpty treats null and "" alike, so a missing preference follows the same
        // path as an empty one.
        if (TextUtils.isEmpty(socialId)) {
            if (!TextUtils.isEmpty(userPhone)) {
                this.token = token;
            } else {
                // token stays null on this path, so currentLoginType returns 1.
                this.email = token;
            }
        } else {
            // contains, not startsWith, is used, and the tags are tested in this order. replace
            // removes every occurrence of the tag, not only a leading one.
            if (socialId.contains(SharePreferencesUtil.TAG_FB)) {
                this.facebook_id = socialId.replace(SharePreferencesUtil.TAG_FB, "");
            } else if (socialId.contains(SharePreferencesUtil.TAG_GOOGLE)) {
                this.google_id = socialId.replace(SharePreferencesUtil.TAG_GOOGLE, "");
            } else if (socialId.contains(SharePreferencesUtil.TAG_NAVER)) {
                this.naver_id = socialId.replace(SharePreferencesUtil.TAG_NAVER, "");
            } else if (socialId.contains(SharePreferencesUtil.TAG_KAKAO)) {
                this.kakao_id = socialId.replace(SharePreferencesUtil.TAG_KAKAO, "");
            } else if (socialId.contains(SharePreferencesUtil.TAG_SNS)) {
                // With a non-null token this gives login_type 7.
                this.sns_id = socialId.replace(SharePreferencesUtil.TAG_SNS, "");
            }
            // The token is kept even if no tag matched. In that case login_type becomes 1 despite
            // the token being set.
            this.token = token;
        }
        Log.d("BaseRequest", "kakao_id : " + kakao_id + ", naver_id : " + naver_id + ", email : " + (email != null ? "***" : null) + ", token : " + (token != null ? "***" : null));


        // Must run last, after every identity field is assigned. For example, a stored social id
        // holding the Google tag plus an id, with a non-null token, yields google_id and
        // login_type "6".
        this.login_type = String.valueOf(currentLoginType());
    }

    /**
     * Holds the decimal string of the code, for example "5" for Facebook.
     */
    public String login_type;

}
