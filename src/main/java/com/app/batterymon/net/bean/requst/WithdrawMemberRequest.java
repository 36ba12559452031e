/*
 * Removes the member uid, with the account identity from BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

public class WithdrawMemberRequest extends BaseRequest {
    /**
     * uid 用户ID
     */

    public WithdrawMemberRequest(String token, int uid) {
        super(token);
        this.uid = uid;
    }


    public int uid;
}
