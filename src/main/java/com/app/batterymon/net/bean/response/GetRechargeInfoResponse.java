/*
 * Serializable holder of code and message plus Operator and User from the recharge package;
 * writing it fails unless both nested objects are Serializable or null.
 */
package com.app.batterymon.net.bean.response;

import com.app.batterymon.net.bean.response.recharge.Operator;
import com.app.batterymon.net.bean.response.recharge.User;

import java.io.Serializable;

public class GetRechargeInfoResponse implements Serializable{

    public int code;
    public String info;

    public Operator operator;

    public User user;
    
}
