/*
 * Lets the user set a login password by typing it twice. Any click other than the back arrow
 * compares the two fields. If they match, the password is posted as JSON to the set_password
 * endpoint. A response code of 1 closes the screen, and the server's info message is toasted for
 * every response. A mismatch shows a toast and sends nothing.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.bean.PwdSetRequest;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.retrofit.base.BaseResponse;
import com.squareup.okhttp.Request;

public class PwdSetActivity extends AppCompatActivity {
    private EditText mPasswordEditText;
    private EditText mPasswordAgainEditText;

    /**
     * Launches this screen with no extras; nothing is returned to the caller.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PwdSetActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_set);
        mPasswordEditText = (EditText) findViewById(R.id.edit_pwd1);
        mPasswordAgainEditText = (EditText) findViewById(R.id.edit_pwd2);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        TextView textView = (TextView) findViewById(R.id.fre_area);
        // The title is a fixed English string, not a string resource.
        textView.setText("Set Login Password");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                return;
            // Every view id other than arrow_finish reaches here and triggers a submission.
            default:
                // Exact string comparison, so two empty fields count as matching and an empty
                // password is sent.
                if (mPasswordEditText.getText().toString().equals(mPasswordAgainEditText.getText().toString())) {
                    PwdSetRequest pwdSetRequest = new PwdSetRequest();
                    pwdSetRequest.password = mPasswordEditText.getText().toString();
                    OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/set_password"),
                            pwdSetRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    // On a network failure the exception message is shown and the
                                    // screen stays open for a retry.
                                    Toast.makeText(PwdSetActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(BaseResponse response) {
                                    // Only code 1 closes the screen; any other code leaves the
                                    // fields as typed. The toast below still shows in both cases.
                                    if (response.code == 1) {
                                        finish();
                                    }
                                    Toast.makeText(PwdSetActivity.this, response.info, Toast.LENGTH_SHORT).show();
                                }
                            });
                    return;
                }
                Toast.makeText(this, getResources().getString(R.string.toast_input_password_again_different), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
