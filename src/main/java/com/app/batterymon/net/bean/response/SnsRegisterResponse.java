/*
 * Same fields as SnsLoginResponse except that code is a String; loginToken again maps from the key
 * "0".
 */
package com.app.batterymon.net.bean.response;

import com.app.batterymon.net.bean.response.login.LoginToken;
import com.google.gson.annotations.SerializedName;

public class SnsRegisterResponse {
    public String code;
    public String info;
    public String sns_id;
    public String type;
    @SerializedName("0")
    public LoginToken loginToken;

}
