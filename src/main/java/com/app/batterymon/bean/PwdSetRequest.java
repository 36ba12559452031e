package com.app.batterymon.bean;

import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.util.SharePreferencesUtil;

public class PwdSetRequest extends BaseRequest {

    /**
     * Uses the stored token; the caller fills password.
     */
    public PwdSetRequest() {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
    }

    public String password;
}
