/*
 * Starts the app: it fetches the user's info with the stored token, then, one second later, takes
 * the user through consent and a first-run tutorial before opening the main screen. The network
 * call runs launch on both success and error, so startup goes on without user info when the
 * request fails. checkInfo, onActivityResult and checkFirstTime form a chain driven by two flags
 * in the FirstRun preferences: informationAgreeCheck gates the consent screen and firstRunCheck
 * gates the tutorial. Declining consent closes the task's activities and exits the process.
 */
package com.app.batterymon.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.apiUtil.LoginUtil;
import com.app.batterymon.bean.UserInfo;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.util.SharePreferencesUtil;
import com.squareup.okhttp.Request;

import java.util.Timer;
import java.util.TimerTask;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Request codes matched in onActivityResult to tell which screen returned.
     */
    public static int REQUEST_TUTORIAL = 112;
    public static int REQUEST_INFORMATION = 113;
    public static int REQUEST_TUTORIAL2 = 114;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/getinfo"),
                new BaseRequest(token),
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<UserInfo>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        launch();
                    }

                    @Override
                    public void onResponse(UserInfo response) {
                        // Stored before launch, so later screens can read the user from
                        // MyApplication.
                        MyApplication.myApplication.setUserInfo(response);
                        launch();
                    }
                });
    }


    /**
     * Without stored consent, the information screen is shown and its result is handled in
     * onActivityResult. With consent, the main screen opens directly.
     */
    private void checkInfo() {
        SharedPreferences pref = getSharedPreferences("FirstRun", MODE_PRIVATE);
        boolean informationAgreeCheck = pref.getBoolean("informationAgreeCheck", false);

        if (!informationAgreeCheck) {
            Log.e(getClass().getName(), "REQUEST_INFORMATION!!");
            Intent informationIntent = new Intent(LauncherActivity.this, InformationActivity.class);
            startActivityForResult(informationIntent, REQUEST_INFORMATION);
        } else {
            runMainActivity();
        }
    }

    private void runMainActivity() {
        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
        // Extras from the launching intent are nested as one Bundle under the key "intent", so
        // MainActivity gets them together.
        if (getIntent().getExtras() != null) {
            intent.putExtra("intent", getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing keeps the launcher out of the back stack.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INFORMATION) {
            if (resultCode == RESULT_OK) {
                SharedPreferences pref = getSharedPreferences("FirstRun", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("informationAgreeCheck", true);
                edit.apply();
                // The tutorial is started only if firstRunCheck is not yet set; otherwise the main
                // screen opens.
                checkFirstTime();
            } else {
                // Any result other than RESULT_OK, including the user backing out, closes the
                // task's activities and ends the process.
                finishAffinity();
                System.exit(0);
            }
        } else if (requestCode == REQUEST_TUTORIAL) {
            // A tutorial result other than RESULT_OK sets no flag and opens nothing, so the
            // launcher stays on screen.
            if (resultCode == RESULT_OK) {
                SharedPreferences pref = getSharedPreferences("FirstRun", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("firstRunCheck", true);
                edit.apply();
                runMainActivity();
            }
        }
    }


    private void checkFirstTime() {
        SharedPreferences pref = getSharedPreferences("FirstRun", MODE_PRIVATE);
        boolean firstRunCheck = pref.getBoolean("firstRunCheck", false);

        if (!firstRunCheck) {
            Log.e(getClass().getName(), "FIRST RUN!!!");
            Intent tutorialIntent = new Intent(LauncherActivity.this, TutorialActivity.class);
            startActivityForResult(tutorialIntent, REQUEST_TUTORIAL);
        } else {
            runMainActivity();
        }
    }

    /**
     * Schedules checkInfo after a 1000 ms delay. The TimerTask runs on the Timer's own thread, so
     * the call is posted to the UI thread before any activity is started.
     */
    private void launch() {
        SharePreferencesUtil.getBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM);
        LoginUtil.isLogined();

            Timer launcherTimer = new Timer();
            launcherTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkInfo();
                        }
                    });
                }
            }, 1000);

    }
}
