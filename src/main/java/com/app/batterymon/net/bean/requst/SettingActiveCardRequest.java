/*
 * Sets the active bank card (active_id) for user uid.
 */
package com.app.batterymon.net.bean.requst;

public class SettingActiveCardRequest extends BaseRequest {

    /**
     * uid 用户ID
     * active_id 银行卡ID
     */

    public SettingActiveCardRequest(String token, int active_id, int uid) {
        super(token);
        this.active_id = active_id;
        this.uid = uid;
    }


    public int active_id;
    public int uid;
}
