// Stand-in for com.wxh.zxinglibrary.android.CaptureActivity (QR scanner): instead of a camera, the
// code is typed into a text field; OK returns it as the "codedContent" extra with RESULT_OK.
package com.wxh.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    public EditText input;
    public Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        input = new EditText(this);
        input.setId(View.generateViewId());
        layout.addView(input);

        confirm = new Button(this);
        confirm.setId(View.generateViewId());
        confirm.setText("OK");
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", input.getText().toString()));
            finish();
        });
        layout.addView(confirm);

        setContentView(layout);
    }
}
