/*
 * Starts a borrow at a cabinet with a chosen payment mode. The single transaction argument is
 * stored in whichever field that mode uses.
 */
package com.app.batterymon.net.bean.requst;

public class BorrowRequest extends BaseRequest {

    /**
     * cabinetid 设备ID
     */

    public BorrowRequest(String token, String cabinetid, String formid, int pay_mode, String auth_transaction_id) {
        super(token);
        this.cabinetid = cabinetid;
        this.formid = formid;
        // Only positive modes replace the "5" default; 0 or a negative value keeps "5".
        if (pay_mode > 0) {
            this.pay_mode = "" + pay_mode;
        }
        // 5 fills auth_transaction_id, 10 fills merchant_reference and 12 fills Moid. Any other
        // value, including 0 even though it leaves pay_mode at "5", sets none of them.
        switch (pay_mode) {
            case 5: {
                this.auth_transaction_id = auth_transaction_id;
                break;
            }
            case 10: {
                this.merchant_reference = auth_transaction_id;
                break;
            }
            case 12: {
                this.Moid = auth_transaction_id;
                break;
            }
        }

    }


    public String Moid;

    /**
     * Sent as text, for example 10 becomes "10".
     */
    public String pay_mode = "5";

    public String auth_transaction_id;

    public String cabinetid;

    public String formid;

    public String merchant_reference;
}
