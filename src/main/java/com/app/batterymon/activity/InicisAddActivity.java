/*
 * Opens a billing page in a WebView so the user can register a card, passing the user's id, mobile
 * number, a zero amount and a time-based order id in the query string. initView configures the
 * WebView and registers a JavaScript bridge as "Android" before initData loads the URL, so the
 * page can call back as soon as it runs. When the page calls kakaopay_result, the bridge marks the
 * card list for refresh and closes the screen on the main thread. BankCardListActivity.needRefresh
 * is also set on open, so the list reloads even if the user backs out.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.InicisWebViewClient;

import java.util.Date;

public class InicisAddActivity extends AppCompatActivity {
    /**
     * Created on the main thread, so runnables posted from the bridge run there.
     * JavascriptInterface calls arrive on a WebView background thread.
     */
    private final Handler mHandler = new Handler();
    private WebView mWebview;
    private String mPhoneNumber;
    private int mAmount = 0;
    private long mOrderId = 0;
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicis_add);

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
        freArea.setText(getResources().getString(R.string.select_credit_card_Inicis));

        mWebview = findViewById(R.id.webview_inicis);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            mWebview.getSettings().setSafeBrowsingEnabled(false);
        // Registered before any page loads, so the page's scripts can reach the bridge as
        // window.Android.
        mWebview.addJavascriptInterface(new InicisAddActivity.AndroidBridge(this), "Android");
        mWebview.setWebViewClient(new InicisWebViewClient(InicisAddActivity.this));
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
// 웹자원 허용 이미지 불러오기 허용 (스크립트 제외)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            // Third-party cookie acceptance is set per WebView, so this applies only to mWebview.
            cm.setAcceptThirdPartyCookies(mWebview, true);

        }


    }

    private void initData() {
        mPhoneNumber = MyApplication.myApplication.userInfo.getUser().getMobile();
        uid = MyApplication.myApplication.userInfo.getUser().getId();
        // The current time in milliseconds serves as order_id, so every opening gets a new id
        // unless two fall in the same millisecond.
        mOrderId = new Date().getTime();
        // With uid 7 this builds ?uid=7&mobile=<mobile>&amount=0&order_id=<millis>, since mAmount
        // stays 0 in this class.
        String subUrl = "?uid=" + uid + "&mobile=" + mPhoneNumber + "&amount=" + mAmount + "&order_id=" + mOrderId;
        Log.d(getClass().getName(), "address = " + "https://www.billing-host.example/inicis_billing.php" + subUrl);
        String url = "https://www.billing-host.example/inicis_billing.php" + subUrl;
        mWebview.loadUrl(url);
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

        /**
         * Called by the page's script with any string. The arg is only logged, and finishing is
         * posted to the main thread.
         */
        @JavascriptInterface
        public void kakaopay_result(final String arg) {
            Log.d(mContext.getClass().getName(), "kakaopay_result arg : " + arg);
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
