package com.app.batterymon.bean;

import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.util.SharePreferencesUtil;

/**
 * Sent to both user/user/binding and user/user/unbind for an email address.
 */
public class UnbindEmailRequeset extends BaseRequest {

    public UnbindEmailRequeset(String email, String code) {
        // email is assigned after super(), so it replaces any value BaseRequest(token) put there.
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.email = email;
        this.code = code;
    }

    public String code;
}
