package com.app.batterymon.apiUtil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

/**
 * Keeps http(s) pages of the Inicis payment in the WebView. Other schemes (card and bank apps)
 * are handed to their app by an Intent; when that app is missing its store page is opened.
 */
public class InicisWebViewClient extends WebViewClient {

    private static final String TAG = "InicisWebViewClient";

    private final Activity activity;

    public InicisWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            return false;
        }

        Intent intent;
        try {
            // intent: URIs carry the target package; plain app schemes open by ACTION_VIEW.
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "bad url : " + url, e);
            return true;
        }

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String packageName = getPackageName(intent);
            Log.d(TAG, "app not installed for " + url + ", package : " + packageName);
            if (packageName != null) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e1) {
                    Log.e(TAG, "no store app", e1);
                }
            }
        }
        return true;
    }

    /**
     * The package of the app that handles the intent: its own package, or the one PaymentScheme
     * pairs with its scheme.
     */
    private static String getPackageName(Intent intent) {
        if (intent.getPackage() != null) {
            return intent.getPackage();
        }
        String scheme = intent.getScheme();
        if (PaymentScheme.ISP.equalsIgnoreCase(scheme)) {
            return PaymentScheme.PACKAGE_ISP;
        }
        if (PaymentScheme.BANKPAY.equalsIgnoreCase(scheme)) {
            return PaymentScheme.PACKAGE_BANKPAY;
        }
        return null;
    }
}
