/*
 * Shows a confirmation screen after a successful borrow, with a flat custom action bar, and sends
 * its two buttons either to the borrow history or back.
 */
package com.app.batterymon.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;

public class BorrowSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_success);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);

        // Action bar elevation can only be set from Lollipop on; zero removes the shadow under the
        // custom bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        ((TextView)findViewById(R.id.fre_area)).setText(getResources().getText(R.string.toast_borrow_success));
    }

    /**
     * Finishes this screen after opening the history, so Back from the history does not return
     * here; view ids other than the two buttons are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_orders :
                Intent intent = new Intent(this, BorrowHistoryActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.arrow_finish :
                finish();
                break;
        }
    }
}
