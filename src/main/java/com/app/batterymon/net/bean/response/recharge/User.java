package com.app.batterymon.net.bean.response.recharge;

import java.io.Serializable;

/**
 * The user part of the recharge info reply.
 */
public class User implements Serializable {
    /** Deposit already paid, as a decimal string such as "50.00". */
    public String deposit;
}
