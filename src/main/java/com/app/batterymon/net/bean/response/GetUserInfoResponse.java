/*
 * Serializable holder of code, message, the userInfo User and Operator, and a list of
 * PaymentMethod entries; serializing it needs every non-null nested object to be Serializable too.
 */
package com.app.batterymon.net.bean.response;

import com.app.batterymon.net.bean.response.userInfo.Operator;
import com.app.batterymon.net.bean.response.userInfo.PaymentMethod;
import com.app.batterymon.net.bean.response.userInfo.User;

import java.io.Serializable;
import java.util.List;

public class GetUserInfoResponse implements Serializable{
    public int code;
    public String info;
    public User user;
    public Operator operator;
    public List<PaymentMethod> paymentMethod;



}
