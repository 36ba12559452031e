package com.app.batterymon.net.bean.response.recharge;

import java.io.Serializable;

/**
 * The operator part of the recharge info reply. All amounts are decimal strings.
 */
public class Operator implements Serializable {
    /** Deposit the operator asks for. */
    public String deposit;
    /** Default top-up amount. */
    public String prepaidamount;
    /** Currency symbol used by the platform, e.g. "$". */
    public String currency_symbol;
}
