/*
 * Carries a new card number and remark; no card id is set here, so the identity fields alone mark
 * the account.
 */
package com.app.batterymon.net.bean.requst;

public class BankCardModifyRequest extends BaseRequest {

    /**
     * credit_card 信用卡号
     * remark 备注
     */

    public BankCardModifyRequest(String token, String credit_card, String remark) {
        super(token);
        this.credit_card = credit_card;
        this.remark = remark;
    }

    public String credit_card;
    public String remark;

}
