/*
 * Shows a static how-to-use screen under the same custom action bar as the other screens, with a
 * fixed English title. Its only interaction is the back arrow, which closes the screen.
 */
package com.app.batterymon.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;

public class AppInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView title = (TextView) findViewById(R.id.fre_area);
        // The title is a literal string rather than a string resource, so it does not change with
        // the locale.
        title.setText("How to use");
    }

    /**
     * Only the back arrow is handled. Clicks on any other view are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
        }
    }
}
