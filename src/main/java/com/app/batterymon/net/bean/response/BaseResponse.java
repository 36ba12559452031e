/*
 * Serializable pair of an integer status code and message text; other responses here repeat these
 * two fields instead of extending it.
 */
package com.app.batterymon.net.bean.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    public int code;
    public String info;
}
