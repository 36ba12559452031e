/*
 * Serializable record of one lease order, used alone by BorrowInfoResponse and in a list by
 * BorrowHistoryResponse. Money values are strings while the rates are ints, and discountamount and
 * coupon are typed Object so any value can be stored in them.
 */
package com.app.batterymon.net.bean.response;

import java.io.Serializable;

public class Leaseorder implements Serializable {
    //订单编号
    public String order_no;
    /**
     * All time fields are plain longs, so an unset one reads as 0; date is a separate string.
     */
    public long create_time;
    public long day;
    public long hour;
    public long starttime;
    public long endtime;
    public long year_month;
    public String date;

	/*租借充电宝的状态,statuc
	0.预订：（已预定）
	1.租借成功：{正在计时}
	2.超时未取：{没租借成功}{订单失效}
	3.异常归还：（没归还彻底，订单进行中）
	4.归还成功：{正常的使用完毕}
	*/
    public int status;

    public String remarks;
    public String deviceid;
    public String batteryid;
    //充电是租赁订单(不需要查看费用)
    //上下充电宝是租借订单（需要查看费用）
    public int source_type;
    public String sellername;
    public int id;
    public int sid;
    public int saler_id;
    public int is_delete;
    /**
     * The three rates are ints, while the matching brokerage amounts further down are strings.
     */
    public int plat_rate;
    public int seller_rate;
    public int agent_rate;
	
	/*充电房单价*/
    public String  per_price;
	/*实际累计支付的金额*/
    public String sum_pay_amount;
    public int is_charge;
    public int alipay_auth;
    /**
     * Typed Object, so readers must check the runtime type before casting, and serializing the
     * order needs the stored value to be Serializable or null.
     */
    public Object discountamount;
    public Object coupon;
	/*需要支付的金额*/
    public String payable_amount;
    public int oid;
    public String cabinetid;
    public int is_paid;
    //外部平台订单号
    public String out_order_no;
    public String formid;
    public String name;
    public int uid;
    public int agent_id;
    public int billingunit;
	/*订单总金额,注:不是一个固定值*/
    public String amount;
    public int billingtime;
	/*实际支付的金额*/
    public String real_amount;
	/*商家佣金,比率*/
    public String seller_brokerage;
	/*平台佣金，公司与平台抽佣是一个佣金*/
    public String plat_brokerage;
	/**代理商的提成*/
    public String agent_brokerage;
}
