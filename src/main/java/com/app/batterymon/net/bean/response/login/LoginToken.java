/*
 * Holds data and email strings, read from the "0" entry of the login and SNS responses.
 */
package com.app.batterymon.net.bean.response.login;

public class LoginToken {
    public String data;
    public String email;

}
