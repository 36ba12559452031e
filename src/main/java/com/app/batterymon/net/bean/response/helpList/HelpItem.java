/*
 * One help entry: question and answer text, int id, oid, is_delete and create_user values, and a
 * long creation time.
 */
package com.app.batterymon.net.bean.response.helpList;

/**
 * 帮助列表，help的JSONArray里面的一项
 */
public class HelpItem {
    public int id;
    public int is_delete;
    public int oid;
    public String question;
    public String answer;
    public long create_time;
    public int create_user;

}
