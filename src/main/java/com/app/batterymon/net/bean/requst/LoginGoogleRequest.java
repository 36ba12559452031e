/*
 * Google sign-in with the stored token passed to BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

import com.app.batterymon.util.SharePreferencesUtil;

public class LoginGoogleRequest extends BaseRequest {

    public LoginGoogleRequest(String socialId, String sns_email, String sns_nick_name) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        // Replaces any google_id BaseRequest derived; login_type keeps its earlier value.
        this.google_id = socialId;
        this.google_email = sns_email;
        this.google_display_name = sns_nick_name;
    }

    public String google_email;
    public String google_display_name;
}
