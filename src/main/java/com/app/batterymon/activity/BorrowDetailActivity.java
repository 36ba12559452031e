/*
 * Shows one lease order passed in through the intent, filling cost, duration, status, times and
 * ids, then asks the server for the order's shop name. onCreate binds the views first and then
 * runs initData. initData fills the screen at once and ends by posting getBorrowInfo, whose reply
 * arrives later and only sets the shop name. For an order with a start time but no end time, a
 * Timer adds one second per tick to the shown duration, posting each update to the UI thread until
 * onDestroy cancels it. Taps on the shop name or the action button post further requests that open
 * the shop screen or show a dialog with the server's answer.
 */
package com.app.batterymon.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BorrowInfoRequest;
import com.app.batterymon.net.bean.requst.GetSellerInfoRequest;
import com.app.batterymon.net.bean.requst.ReturnBatteryRequest;
import com.app.batterymon.net.bean.response.BorrowInfoResponse;
import com.app.batterymon.net.bean.response.GetSellerInfoResponse;
import com.app.batterymon.net.bean.response.Leaseorder;
import com.app.batterymon.net.bean.response.ReturnBatteryResponse;
import com.app.batterymon.util.NumberUtil;
import com.app.batterymon.util.Utility;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BorrowDetailActivity extends AppCompatActivity {

    /**
     * Extra key under which the caller puts a Serializable Leaseorder; BorrowHistoryActivity uses
     * it when it opens this screen.
     */
    public static final String TAG_BORROW_INFO ="TAG_BORROW_INFO";

    private Leaseorder leaseorder;
    private TextView tv_order_cost, tv_borrow_time, tv_order_id, tv_order_name, tv_order_status,
            tv_order_start_time, tv_order_end_time, tv_shop_name, tv_item_id, tv_device_id;
    private Button button_return;
    private LinearLayout ll_start_return_guide;

    /**
     * Elapsed seconds of an open order. initData sets it to the current time minus starttime, and
     * each timer tick adds one. It stays 0 when the start time lies ahead of the device clock.
     */
    private long boorrowTime = 0;
    /** Ticks the elapsed time of an open order; cancelled in onDestroy. */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_borrow_detail_new);
        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0.0F);
        }
        ((TextView) this.findViewById(R.id.fre_area)).setText(this.getResources().getText(R.string.app_name));

        tv_order_cost=(TextView) findViewById(R.id.tv_order_cost);

        tv_borrow_time=(TextView) findViewById(R.id.tv_borrow_time);
        tv_order_id=(TextView) findViewById(R.id.tv_order_id);
        tv_order_name=(TextView) findViewById(R.id.tv_order_name);
        tv_order_status=(TextView) findViewById(R.id.tv_order_status);
        tv_order_start_time=(TextView) findViewById(R.id.tv_order_start_time);
        tv_order_end_time=(TextView) findViewById(R.id.tv_order_end_time);
        tv_shop_name=(TextView) findViewById(R.id.tv_shop_name);
        tv_item_id=(TextView) findViewById(R.id.tv_item_id);
        tv_device_id=(TextView) findViewById(R.id.tv_device_id);

        button_return=(Button)findViewById(R.id.start_return);

        ll_start_return_guide=(LinearLayout)findViewById(R.id.ll_start_return_guide);
        // Makes BorrowHistoryActivity reload its list on its next onResume, so the list is fetched
        // again when the user goes back to it.
        BorrowHistoryActivity.needRefresh = true;
    }

    private void initData(){
        Intent intent=getIntent();
        if(intent!=null){
            // getSerializableExtra gives null when the extra is absent, and the check below
            // handles that case.
            leaseorder=(Leaseorder)intent.getSerializableExtra(TAG_BORROW_INFO);
            Log.e(this.getClass().getName(), "leaseorder : " + new Gson().toJson(leaseorder));
        }

        // The return after finish() matters: finish only schedules the close, and every line below
        // reads fields of leaseorder.
        if(leaseorder == null){
            Toast.makeText(this, this.getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String order_cost;
        // A null payable_amount means no cost has been set yet, so the borrowing label stands in
        // for the amount and no currency symbol is added.
        if(leaseorder.payable_amount==null){
            order_cost = getResources().getString(R.string.tag_borrow_ing);
        } else {
            try {
                // Groups digits in the device locale, so "12500" becomes "12,500 " plus the
                // currency symbol. Text that is not an int, such as "12.5", is kept as it is and
                // still gets the symbol.
                order_cost = String.format(Locale.getDefault(), "%,d", Integer.parseInt(leaseorder.payable_amount));
            } catch (Exception e) {
                order_cost = leaseorder.payable_amount;
            }
            order_cost += (" " + getResources().getString(R.string.tag_currency_symble));
        }

        tv_order_cost.setText(order_cost);

        // Times are epoch seconds, as the comparison with currentTimeMillis()/1000 shows. A closed
        // order shows the fixed difference. An open order that started at 1000, viewed at 1090,
        // shows 90 seconds and then 91 after the first tick.
        if(leaseorder.starttime>0&&leaseorder.endtime>0){
            tv_borrow_time.setText(NumberUtil.secondToTime(this, leaseorder.endtime - leaseorder.starttime));
        } else if(leaseorder.starttime>0){
            long time = System.currentTimeMillis()/1000;
            // When the device clock is behind the start time, this keeps the shown duration at 0
            // instead of a negative value.
            if(time >= leaseorder.starttime) {
                boorrowTime = time - leaseorder.starttime;
            }
            tv_borrow_time.setText(NumberUtil.secondToTime(this, boorrowTime));
            // The timer is only created on this branch, so closed orders and orders with no start
            // time leave timer null.
            updateTime();
        }

        tv_order_id.setText(leaseorder.order_no);
        tv_order_name.setText(leaseorder.name);
        // Status codes 1 to 4 map to fixed labels; any other value shows the order's remarks text
        // as it is.
        switch (leaseorder.status) {
            case 1:
                tv_order_status.setText(getResources().getString(R.string.tag_borrow_ing));
                break;
            case 2:
                tv_order_status.setText(getResources().getString(R.string.tag_borrow_finished));
                break;
            case 3:
                tv_order_status.setText(getResources().getString(R.string.tag_order_over_time));
                break;
            case 4:
                tv_order_status.setText(getResources().getString(R.string.tag_order_unnormal));
                break;
            default:
                tv_order_status.setText(leaseorder.remarks);
        }

        int amount = Integer.parseInt(leaseorder.amount);
        int sum_pay_amount = Integer.parseInt(leaseorder.sum_pay_amount);
        // A null real_amount counts as 0, so such an order never gets the pay label below.
        int real_amount = leaseorder.real_amount==null ? 0 : Integer.parseInt(leaseorder.real_amount);
        int is_paid = leaseorder.is_paid;// 0 = unpaid

        // Any status other than 2 gets the return label. A status-2 order with is_paid 0 and
        // real_amount 500 gets the pay label. A status-2 order with is_paid 1, or with real_amount
        // 0, hides the button.
        if(leaseorder.status!=2){
            button_return.setText(getResources().getString(R.string.return_now));
        } else {
            if(is_paid==0&&real_amount>0) {
                button_return.setText(getResources().getString(R.string.pay_now));
            } else {
                button_return.setVisibility(View.GONE);
            }
        }

        String start_time=NumberUtil.stampToDate(leaseorder.starttime);
        tv_order_start_time.setText(start_time);

        // An open order (endtime 0) leaves the end-time view as the layout set it.
        if(leaseorder.endtime>0){
            String end_time=NumberUtil.stampToDate(leaseorder.endtime);
            tv_order_end_time.setText(end_time);
        }

        tv_item_id.setText(leaseorder.deviceid);
        tv_device_id.setText(leaseorder.cabinetid);

        // Runs last, after every view is filled from the intent. Its async reply touches only
        // tv_shop_name.
        getBorrowInfo();
    }

    /**
     * First tick after 1000 ms, then every 1000 ms. TimerTask runs on the Timer's own thread, so
     * the view write is posted through runOnUiThread.
     */
    private void updateTime() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented inside the UI-thread runnable, so after initData only the UI
                        // thread changes boorrowTime.
                        boorrowTime++;
                        tv_borrow_time.setText(NumberUtil.secondToTime(BorrowDetailActivity.this, boorrowTime));
                    }
                });
            }
        }, 1000,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null when no tick was ever started. cancel() stops later ticks from writing to
        // views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Dispatches on the tapped view's id. The action button posts the return request whatever
     * label initData gave it.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.start_return:
                startReturn();
                break;
            case R.id.tv_shop_name:
                getDetail();
                break;
            case R.id.arrow_finish:
                finish();
                break;
            default:
                break;
        }
    }

    private void getBorrowInfo(){
        Log.d("TAG_LOG", "API_BORROW_INFO start");
        // Sends the order id as JSON. A failure is only logged, and the shop name keeps whatever
        // the layout set.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/leaseorder/leaseorderinfo"),
                new BorrowInfoRequest(String.valueOf(leaseorder.id)),
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<BorrowInfoResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_BORROW_INFO e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(BorrowInfoResponse response) {
                        Log.d("TAG_LOG", "API_BORROW_INFO response");
                        // A reply without a leaseorder object is ignored without any message.
                        if(response!=null&& response.leaseorder !=null) {
                            Log.d("TAG_LOG", "API_BORROW_INFO response ==" + new Gson().toJson(response));
                            tv_shop_name.setText(response.leaseorder.sellername);
                        }
                    }
                });
    }

    private void getDetail() {
        Log.d("TAG_LOG", "API_GET_SELLER_INFO start");
        // Looks up the shop by the order's sid. On success the whole response object goes to
        // ShopDetailActivity under "TAG_SHOP_INFO"; an error or a null reply shows the
        // parse-failure toast instead.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/getseller/info"),
                new GetSellerInfoRequest(leaseorder.sid),
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<GetSellerInfoResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_SELLER_INFO e ==" + e.getMessage());
                        Toast.makeText(BorrowDetailActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(GetSellerInfoResponse response) {
                        Log.d("TAG_LOG", "API_GET_SELLER_INFO response");
                        if(response!=null) {
                            Log.d("TAG_LOG", "API_GET_SELLER_INFO response ==" + new Gson().toJson(response));
                            Intent intent = new Intent(BorrowDetailActivity.this, ShopDetailActivity.class);
                            intent.putExtra("TAG_SHOP_INFO", response);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BorrowDetailActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void startReturn(){
        Log.d("TAG_LOG", "API_START_RETURN start");
        // Sends cabinet id, device id, user id and order number. Code 1 goes to
        // AlertDialogWithEndActivity, code 96 goes to AlertDialogWithStartActivity with
        // BankCardListActivity, and any other code goes to plain AlertDialog, each showing
        // response.info.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/leaseorder/to_return"),
                new ReturnBatteryRequest(leaseorder.cabinetid, leaseorder.deviceid, leaseorder.uid,
                        leaseorder.order_no),
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<ReturnBatteryResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_START_RETURN e ==" + e.getMessage());
                        Utility.AlertDialog(getResources().getString(R.string.toast_parse_data_fail),
                                e.getMessage(), BorrowDetailActivity.this);
                    }

                    @Override
                    public void onResponse(ReturnBatteryResponse response) {
                        Log.d("TAG_LOG", "API_GET_SELLER_INFO response");
                        if(response!=null) {
                            Log.d("TAG_LOG", "API_START_RETURN response ==" + new Gson().toJson(response));
                            if (response.code == 1) {
                                Utility.AlertDialogWithEndActivity("반납 완료", response.info, BorrowDetailActivity.this);
                            } else {
                                if (response.code == 96) {
                                    Utility.AlertDialogWithStartActivity("반납 실패", response.info, BorrowDetailActivity.this, BankCardListActivity.class);
                                } else {
                                    Utility.AlertDialog("반납 실패", response.info, BorrowDetailActivity.this);
                                }
                            }

                        } else {
                            // A null reply gets the same parse-failure title used by onError.
                            Utility.AlertDialog(getResources().getString(R.string.toast_parse_data_fail),
                                    "반납 오류", BorrowDetailActivity.this);
                        }
                    }
                });
    }
}
