package com.app.batterymon.util;

import android.os.AsyncTask;
import android.util.Log;

import com.app.batterymon.BuildConfig;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the newest published version name from the app's store page. The result is null on any
 * failure. The page address can be changed with the system property "batterymon.store".
 */
public class VersionChecker extends AsyncTask<String, String, String> {
    private static final Pattern VERSION = Pattern.compile("Current Version.*?>([0-9]+(\\.[0-9]+)+)<", Pattern.DOTALL);

    @Override
    protected String doInBackground(String... params) {
        String url = System.getProperty("batterymon.store", "https://play.google.com/store/apps/details?id=")
                + BuildConfig.APPLICATION_ID + "&hl=en";
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            Matcher matcher = VERSION.matcher(response.body().string());
            return matcher.find() ? matcher.group(1) : null;
        } catch (Exception e) {
            Log.d("TAG_LOG", "VersionChecker failed: " + e.getMessage());
            return null;
        }
    }
}
