package com.app.batterymon.bean;

import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.util.SharePreferencesUtil;

/**
 * Sent to both user/user/binding and user/user/unbind for an email address.
 */
public class UnbindEmailRequeset extends BaseRequest {

    public UnbindEmailRequeset(String email, String code) {
        // The address has its own field: BaseRequest(token) may carry the caller in email.
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.bind_email = email;
        this.code = code;
    }

    public String bind_email;
    public String code;
}
