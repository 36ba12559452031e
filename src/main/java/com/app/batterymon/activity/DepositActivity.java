/*
 * Shows the user's deposit and starts a payment for it. The amount comes either from a
 * GetPriceResponse passed in the intent or from the operator deposit in the server's recharge
 * info. If the intent carries both objects, payment starts on open. Otherwise recharge info is
 * fetched, and the flow continues into startDeposit when a price was passed or the user tapped the
 * button. startDeposit leads to a recharge order request, whose reply string goes to the payment
 * SDK on a worker thread. The SDK result returns through mHandler on the main thread to report
 * success or failure.
 */
package com.app.batterymon.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.GetRechargeInfoRequest;
import com.app.batterymon.net.bean.requst.RechargeRequest;
import com.app.batterymon.net.bean.response.GetPriceResponse;
import com.app.batterymon.net.bean.response.GetRechargeInfoResponse;
import com.app.batterymon.net.bean.response.RechargeResponse;
import com.app.batterymon.util.PayResult;
import com.app.batterymon.util.SharePreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class DepositActivity extends AppCompatActivity {
    /**
     * Intent extra keys: TAG_DEPOSIT_NEED carries a GetPriceResponse and TAG_DEPOSIT_DATA carries
     * a GetRechargeInfoResponse, both read as Serializable.
     */
    public static final String TAG_DEPOSIT_NEED = "TAG_DEPOSIT_NEED";
    public static final String TAG_DEPOSIT_DATA = "TAG_DEPOSIT_DATA";
    /**
     * The Message.what value that links the payment thread's result to its case in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private TextView tv_my_deposit;

    private GetPriceResponse getPriceResponse;
    private GetRechargeInfoResponse getRechargeInfoResponse;

    /**
     * Set by the deposit button. It lets a fetched recharge reply start a payment even when no
     * price object came in the intent.
     */
    private boolean needDeposit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView frgArea = (TextView) findViewById(R.id.fre_area);
        frgArea.setText(getResources().getText(R.string.lable_name_deposit));

        tv_my_deposit = (TextView) findViewById(R.id.my_deposit);

        Intent intent = getIntent();
        if (intent != null) {
            getPriceResponse = (GetPriceResponse) intent.getSerializableExtra(TAG_DEPOSIT_NEED);
        }

        if (intent != null) {
            getRechargeInfoResponse = (GetRechargeInfoResponse) intent.getSerializableExtra(TAG_DEPOSIT_DATA);
            if (getRechargeInfoResponse != null) {
                tv_my_deposit.setText(getRechargeInfoResponse.user.deposit);
            } else {
                // Without recharge info in the intent, it is fetched from the server, and
                // handleDepositInfo then decides whether to pay.
                getMyDeposit();
            }
        } else {
            getMyDeposit();
        }

        // When both extras are present, payment starts as soon as the screen opens, with no tap
        // needed.
        if (getPriceResponse != null && getRechargeInfoResponse != null) {
            startDeposit(getPriceResponse, getRechargeInfoResponse);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.start_deposit:
                needDeposit = true;
                depositClick();
                break;
            default:
                break;
        }
    }

    private void getMyDeposit() {

        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO start");

        // A missing or empty token means the user is not logged in: a toast is shown and no
        // request is sent.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        GetRechargeInfoRequest getRechargeInfoRequest = new GetRechargeInfoRequest(token);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/rechargeinfo"), getRechargeInfoRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetRechargeInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO e ==" + e.getMessage());
            }

            @Override
            public void onResponse(GetRechargeInfoResponse getRechargeInfoResponse) {

                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response");

                if (getRechargeInfoResponse != null) {
                    Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response ==" + new Gson().toJson(getRechargeInfoResponse));

                    handleDepositInfo(getRechargeInfoResponse);
                }
            }
        });
    }

    /**
     * Paying from here needs a non-empty user deposit. A price from the intent takes precedence;
     * otherwise the operator deposit is used, but only after a button tap. The reply is not stored
     * in the getRechargeInfoResponse field, so each tap fetches again unless the intent supplied
     * both objects.
     */
    private void handleDepositInfo(GetRechargeInfoResponse getRechargeInfoResponse) {
        if (getRechargeInfoResponse.user != null && !TextUtils.isEmpty(getRechargeInfoResponse.user.deposit)) {
            tv_my_deposit.setText(getRechargeInfoResponse.user.deposit);

            if (getPriceResponse != null) {
                startDeposit(getPriceResponse, getRechargeInfoResponse);
            } else {
                if (needDeposit) {
                    startDeposit(null, getRechargeInfoResponse);
                }
            }
        } else {
            Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
        }
    }

    private void depositClick() {
        if (getPriceResponse != null && getRechargeInfoResponse != null) {
            startDeposit(getPriceResponse, getRechargeInfoResponse);
        } else {
            getMyDeposit();
        }
    }

    /**
     * The user deposit is parsed first, so a non-numeric value there stops with a toast before any
     * amount is chosen. For example, with no price object and operator.deposit "99.5", the amount
     * sent is 99.5.
     */
    private void startDeposit(GetPriceResponse getPriceResponse, GetRechargeInfoResponse getRechargeInfoResponse) {
        try {
            double balance = Double.parseDouble(getRechargeInfoResponse.user.deposit);
            double deposit = 0l;
            if (getPriceResponse != null) {
                deposit = getPriceResponse.price.deposit;

            } else {
                deposit = Double.parseDouble(getRechargeInfoResponse.operator.deposit);
            }
            alipayRequest(deposit);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_start_recharge_init), Toast.LENGTH_SHORT).show();
        }
    }

    private void alipayRequest(double deposit) {
        // The token is checked again here because startDeposit can be reached straight from
        // initView without passing through getMyDeposit.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        RechargeRequest rechargeRequest = new RechargeRequest(token, 2, deposit, 1);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/dorecharge"), rechargeRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RechargeResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_RECHARGE_REQUEST e ==" + e.getMessage());
            }

            @Override
            public void onResponse(RechargeResponse rechargeResponse) {

                Log.d("TAG_LOG", "API_RECHARGE_REQUEST response");

                if (rechargeResponse != null) {
                    Log.d("TAG_LOG", "API_RECHARGE_REQUEST response ==" + new Gson().toJson(rechargeResponse));

                    handleAlipayRequest(rechargeResponse);
                }
            }
        });
    }

    /**
     * The payment SDK takes the server's order string (info) and blocks until paid or not, so it
     * runs on a worker thread; its result map goes to mHandler as SDK_PAY_FLAG.
     */
    private void handleAlipayRequest(final RechargeResponse rechargeResponse) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(DepositActivity.this).payV2(rechargeResponse.info, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map is passed through mHandler because the toast and the text view
                // update have to happen on the main thread.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so it
     * binds to the main looper and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                        // Displays the deposit from the price object, not a balance fetched again
                        // from the server.
                        tv_my_deposit.setText(String.valueOf(getPriceResponse.price.deposit));
                    } else {
                        Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
