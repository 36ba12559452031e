/*
 * Holds an int code, a message, a merchant reference and a Data record of payment parameters whose
 * capitalized field names are kept as they stand.
 */
package com.app.batterymon.net.bean.response;

import java.io.Serializable;

public class ReferenceResponse {


    public int code;
    public String info;
    public String merchant_reference;
    public Data data;


    /**
     * Each Data belongs to an enclosing ReferenceResponse, since it is a non-static inner class.
     */
    public class Data implements Serializable {

        public String AcsNoIframe;
        public String GoodsName;
        public String EncryptData;
        public String ediDate;
        public String Moid;
        public String ReturnURL;
        public String PayMethod;
        public String MID;
        public String Amt;
    }
}
