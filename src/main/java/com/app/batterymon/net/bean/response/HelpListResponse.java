/*
 * Holds a service phone string and a list of HelpItem question and answer entries.
 */
package com.app.batterymon.net.bean.response;

import com.app.batterymon.net.bean.response.helpList.HelpItem;

import java.util.List;

public class HelpListResponse {

    public String servicephone;
    public List<HelpItem> help;
}
