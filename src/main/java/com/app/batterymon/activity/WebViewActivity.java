package com.app.batterymon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.InicisWebViewClient;
import com.app.batterymon.net.bean.response.ReferenceResponse;

/**
 * Shows the page of the extra "TAG_URL", or posts the NicePay payment form of the extra
 * "TAG_DATA" (a ReferenceResponse.Data). Links stay in the WebView; card and bank app links
 * open their apps.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * The open instance, so the payment screen can close it once the payment has ended. Null
     * when no page is open.
     */
    public static WebViewActivity webViewActivity;

    private static final String NICEPAY_URL = "https://web.nicepay.co.kr/v3/v3Payment.jsp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webViewActivity = this;

        WebView webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new InicisWebViewClient(this));

        String url = getIntent().getStringExtra("TAG_URL");
        ReferenceResponse.Data data = (ReferenceResponse.Data) getIntent().getSerializableExtra("TAG_DATA");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (data != null) {
            webView.loadDataWithBaseURL(NICEPAY_URL, buildPaymentForm(data), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onDestroy() {
        if (webViewActivity == this) {
            webViewActivity = null;
        }
        super.onDestroy();
    }

    /**
     * An HTML form with the payment fields under their NicePay names, submitted on load.
     */
    private static String buildPaymentForm(ReferenceResponse.Data data) {
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"></head>")
                .append("<body onload=\"document.forms[0].submit();\">")
                .append("<form method=\"post\" action=\"").append(NICEPAY_URL).append("\">");
        appendField(html, "GoodsName", data.GoodsName);
        appendField(html, "Amt", data.Amt);
        appendField(html, "MID", data.MID);
        appendField(html, "Moid", data.Moid);
        appendField(html, "ediDate", data.ediDate);
        appendField(html, "EncryptData", data.EncryptData);
        appendField(html, "PayMethod", data.PayMethod);
        appendField(html, "ReturnURL", data.ReturnURL);
        appendField(html, "AcsNoIframe", data.AcsNoIframe);
        html.append("</form></body></html>");
        return html.toString();
    }

    private static void appendField(StringBuilder html, String name, String value) {
        html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                .append(value == null ? "" : TextUtils.htmlEncode(value)).append("\"/>");
    }
}
