/*
 * Displays the operator's contact details under a custom action bar titled with the
 * contact_us_title string, and closes when the back arrow view is clicked. onCreate reads the
 * operator extra once; onClick acts only on the arrow_finish id.
 */
package com.app.batterymon.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.net.bean.response.userInfo.Operator;

/**
 * Shows the operator's name, phone and email, passed by UserCenterActivity as "TAG_CONTACTS".
 * Without the extra the fields stay empty.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // The custom view actionbar_base replaces the default title; its fre_area text is filled
        // in a few lines below.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Elevation 0 removes the action bar shadow; the call is made only from Lollipop (API 21)
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.contact_us_title));

        // getSerializableExtra gives null when the extra is absent, which the check below covers.
        Operator operator = (Operator) getIntent().getSerializableExtra("TAG_CONTACTS");
        if (operator != null) {
            ((TextView) findViewById(R.id.tv_contact_name)).setText(operator.name);
            ((TextView) findViewById(R.id.tv_contact_phone)).setText(operator.phone);
            ((TextView) findViewById(R.id.tv_contact_email)).setText(operator.email);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
        }
    }
}
