package com.app.batterymon.net.bean.response.userInfo;

import java.io.Serializable;

/**
 * The user part of the user info reply.
 */
public class User implements Serializable {
    /** Amounts are decimal strings. */
    public String balance;
    public String deposit;
    /** The server may send the text "null" for an unbound phone. */
    public String mobile;
}
