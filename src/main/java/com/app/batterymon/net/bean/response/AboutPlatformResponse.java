/*
 * Holds one aboutUs Operator, which carries a logo and introduction text.
 */
package com.app.batterymon.net.bean.response;

import com.app.batterymon.net.bean.response.aboutUs.Operator;

public class AboutPlatformResponse {
    public Operator operator;
}
