/*
 * Facebook sign-in that passes the stored token through BaseRequest and then overwrites
 * facebook_id.
 */
package com.app.batterymon.net.bean.requst;

import com.app.batterymon.util.SharePreferencesUtil;

public class LoginFacebookRequest extends BaseRequest {

    public LoginFacebookRequest(String socialId, String sns_email, String sns_head_img, String sns_nick_name, String facebook_first_name, String facebook_last_name) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        // Runs after login_type was computed from the stored social id, so the passed id changes
        // facebook_id but not login_type.
        this.facebook_id = socialId;
        this.facebook_email = sns_email;
        this.facebook_picture = sns_head_img;
        this.facebook_name = sns_nick_name;
        this.facebook_first_name = facebook_first_name;
        this.facebook_last_name = facebook_last_name;
    }

    public String facebook_email;
    public String facebook_picture;
    public String facebook_name;
    public String facebook_first_name;
    public String facebook_last_name;

}
