package com.app.batterymon.net.bean.response.userInfo;

import java.io.Serializable;

/**
 * One payment method the user can choose.
 */
public class PaymentMethod implements Serializable {
    /** One of the ApiUrlUtIL.PAY_MODE_* codes. */
    public int pay_mode;
    /** Label shown in the choice list. */
    public String pay_sign;
}
