/*
 * Holds int code, message, type and sns_id, with loginToken read from the key "0" through its
 * SerializedName annotation.
 */
package com.app.batterymon.net.bean.response;

import com.app.batterymon.net.bean.response.login.LoginToken;
import com.google.gson.annotations.SerializedName;

public class SnsLoginResponse {

    public int code;
    public String info;
    public String type;
    public String sns_id;
    @SerializedName("0")
    public LoginToken loginToken;

}
