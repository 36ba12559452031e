/*
 * Gson reads the token object under the key "0" into loginToken; the other annotations repeat the
 * field names, so renaming those Java fields keeps the mapping.
 */
package com.app.batterymon.net.bean.response;

import com.app.batterymon.net.bean.response.login.LoginToken;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {


    /**
     * Code is a String here, so compare it as text rather than as a number.
     */
    public String code;
    @SerializedName("0")
    public LoginToken loginToken;

    @SerializedName("info")
    public String info;	// ok

    @SerializedName("facebook_id")
    public String facebook_id;

    @SerializedName("google_id")
    public String google_id;


}
