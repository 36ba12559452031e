/*
 * Sign-in for another social provider; sns_type names the provider type.
 */
package com.app.batterymon.net.bean.requst;

import com.app.batterymon.util.SharePreferencesUtil;

public class LoginSnsRequest extends BaseRequest {

    public LoginSnsRequest(String loginType, String socialId, String sns_nick_name, String sns_email, String sns_mobile) {
        // Passes the stored social id, not the stored token, as the token argument, so token or
        // email carries that value.
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_SOCIAL_ID));
        this.sns_type = loginType;
        // Assigned after login_type is set, so it does not affect that code.
        this.sns_id = socialId;
        this.sns_nick_name = sns_nick_name;
        this.sns_email = sns_email;
        this.sns_mobile = sns_mobile;
    }

    public String sns_type;
    public String sns_nick_name;
    public String sns_email;
    public String sns_mobile;


}
