package com.app.batterymon.bean;

import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.util.SharePreferencesUtil;

public class UnbindGoogleRequeset extends BaseRequest {

    public UnbindGoogleRequeset(String googleId) {
        // login_type is computed inside super() from stored data, before google_id is set.
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.google_id = googleId;
    }
}
