/*
 * Shows either the terms of use or the privacy policy in a `WebView`, chosen by the int extra
 * under `TAG_ORDER`; the title, close-button label and loaded page all follow that choice.
 * `initView` must run before `initData`, because `initData` writes to the title, button and
 * `WebView` that `initView` looks up. Both the back arrow and the close button end the activity.
 */
package com.app.batterymon.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;

public class TermOfUseActivity extends AppCompatActivity {
    private static final String TAG_LOG = "TermOfUseActivity";

    /**
     * Intent extra key; callers put `ORDER_TERM` or `ORDER_PRIVACY` under it.
     */
    public static final String TAG_ORDER = "order";

    public static final int ORDER_TERM = 1;
    public static final int ORDER_PRIVACY = 2;

    WebView mWebview;
    Button btn_finish;

    TextView fre_area;
    int mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_use);

        initView();
        initData();
    }

    private void initView(){
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setElevation(0);

        fre_area = (TextView)findViewById(R.id.fre_area);

        mWebview  = (WebView) findViewById(R.id.webview_term);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mWebview.getSettings().setSafeBrowsingEnabled(false);
        // JavaScript and the chrome client are set here, before `initData` loads the page, so they
        // apply to the first load.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebChromeClient(new WebChromeClient());
        btn_finish = (Button) findViewById(R.id.btn_finish);

    }

    private void initData(){
        // A missing extra reads as 0. Any value other than `ORDER_TERM`, such as 0 or
        // `ORDER_PRIVACY`, falls into the else branch and shows the privacy policy.
        mOrder = getIntent().getIntExtra(TAG_ORDER, 0);

        String strURL;
        Log.d(TAG_LOG, "order == " + mOrder);
        if(mOrder == ORDER_TERM){
            fre_area.setText(getResources().getString(R.string.lable_name_user_protocol));
            strURL = "http://www.terms-host.example/accessterm.html";
            btn_finish.setText(getResources().getString(R.string.toast_close_term_of_use));
        }else{
            fre_area.setText(getResources().getString(R.string.lable_name_pravice_policy));
            strURL = "http://www.terms-host.example/privacy.html";
            btn_finish.setText(getResources().getString(R.string.toast_close_privacy));
        }

        setURL(strURL);
    }

    private void setURL(String strUrl){
        mWebview.loadUrl(strUrl);
    }

    public void onClick(View v) {
        // The back arrow and the close button share one case, so either one closes the page.
        switch (v.getId()) {
            case R.id.arrow_finish:
            case R.id.btn_finish:
                finish();
                break;
        }
    }
}
