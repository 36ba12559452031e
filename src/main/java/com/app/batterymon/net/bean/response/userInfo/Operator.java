package com.app.batterymon.net.bean.response.userInfo;

import java.io.Serializable;

/**
 * The operator part of the user info reply, handed to the contact screen as an intent extra.
 */
public class Operator implements Serializable {
    public String name;
    public String phone;
    public String email;
}
