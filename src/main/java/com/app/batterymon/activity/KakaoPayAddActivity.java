/*
 * Opens a card-registration page in a WebView for either KakaoPay or NicePay, chosen by the
 * TAG_PAY_MODE intent extra. initView reads that mode, sets the matching title and configures the
 * WebView with a JavaScript bridge named "Android". initData then picks the billing URL by the
 * same mode and loads it with the user's id, mobile number, a zero amount and a millisecond order
 * id. initView must run first, because initData reads mPayMode. When the page calls
 * kakaopay_result, the card list is marked for refresh and the screen closes on the main thread.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.apiUtil.InicisWebViewClient;

import java.util.Date;

public class KakaoPayAddActivity extends AppCompatActivity {
    private final Handler mHandler = new Handler();
    private WebView mWebview;
    private String mPhoneNumber;
    private int mAmount = 0;
    private long mOrderId = 0;
    private int uid;
    /**
     * Set from the intent in initView. It falls back to 0 when the extra is absent.
     */
    private int mPayMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kakao_pay_add);

        initView();
        initData();
        BankCardListActivity.needRefresh = true;
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView freArea = findViewById(R.id.fre_area);
        mPayMode = getIntent().getIntExtra("TAG_PAY_MODE", 0);

        // Any value other than PAY_MODE_KAKAO selects the NicePay title, so the title and the URL
        // chosen in initData stay paired.
        if (mPayMode == ApiUrlUtIL.PAY_MODE_KAKAO) {
            freArea.setText(getResources().getString(R.string.select_credit_card_kakaopay));
        } else {
            freArea.setText(getResources().getString(R.string.select_credit_card_nicepay));
        }

        mWebview = findViewById(R.id.webview_kakao_pay);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            mWebview.getSettings().setSafeBrowsingEnabled(false);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebview.addJavascriptInterface(new KakaoPayAddActivity.AndroidBridge(this), "Android");
        // Without a WebChromeClient, the WebView ignores JavaScript alert dialogs from the page.
        mWebview.setWebChromeClient(new WebChromeClient());
        mWebview.setWebViewClient(new InicisWebViewClient(KakaoPayAddActivity.this));
    }

    private void initData() {
        mPhoneNumber = MyApplication.myApplication.userInfo.getUser().getMobile();
        uid = MyApplication.myApplication.userInfo.getUser().getId();
        mOrderId = new Date().getTime();
        String baseUrl;
        // Must agree with the title chosen in initView; both test the same mPayMode.
        if (mPayMode == ApiUrlUtIL.PAY_MODE_KAKAO)
            baseUrl = "https://www.billing-host.example/kakaopay_billing.php";
        else
            baseUrl = "https://www.billing-host.example/nicepay_billing.php";

        // For example, uid 7 gives ?uid=7&mobile=<mobile>&amount=0&order_id=<millis>.
        String subUrl = "?uid="+uid+"&mobile="+ mPhoneNumber +"&amount=" + mAmount + "&order_id=" + mOrderId;
        Log.d(getClass().getName(), "address = " + baseUrl + subUrl);
        String url = baseUrl + subUrl;
        mWebview.loadUrl(url);
        BankCardListActivity.needRefresh = true;
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
        }
    }

    private class AndroidBridge {
        Context mContext;

        AndroidBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void kakaopay_result(final String arg) {
            Log.d(mContext.getClass().getName(), "kakaopay_result arg : " + arg);
            // JavascriptInterface calls run off the main thread, so finishing is posted to the
            // Handler created with the activity.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BankCardListActivity.needRefresh = true;
                    finish();
                }
            });
        }
    }
}
