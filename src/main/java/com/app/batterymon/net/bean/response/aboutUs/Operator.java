/*
 * Holds a logo string and introduction text, which the field note marks as HTML.
 */
package com.app.batterymon.net.bean.response.aboutUs;

/**
 * 关于平台·响应bean·operator
 *
 */
public class Operator {
    public String logo;
    /**是一段HTML代码*/
    public String introduce;
}
