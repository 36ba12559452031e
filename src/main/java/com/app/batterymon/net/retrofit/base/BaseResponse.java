package com.app.batterymon.net.retrofit.base;

import java.io.Serializable;

/**
 * Code and message of a server reply; code 1 means success.
 */
public class BaseResponse implements Serializable {
    public int code;
    public String info;
}
