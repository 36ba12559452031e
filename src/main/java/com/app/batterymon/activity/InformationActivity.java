/*
 * Full-screen consent screen: the action bar is hidden, and each of the two buttons sets a result
 * code before closing, so the caller's activity result tells which was pressed.
 */
package com.app.batterymon.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;

/**
 * Consent screen shown by LauncherActivity on first start. Agree returns RESULT_OK, decline
 * RESULT_CANCELED; either finishes.
 */
public class InformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // Guarded because getSupportActionBar returns null when the theme has no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so it is delivered to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
