package com.app.batterymon.bean;

import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.util.SharePreferencesUtil;

public class UnbindFacebookRequeset extends BaseRequest {

    public UnbindFacebookRequeset(String facebookId) {
        // login_type is computed inside super() from stored data, before facebook_id is set.
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.facebook_id = facebookId;
    }
}
