/*
 * Shows text passed in the "ResultActivity" extra in a scrollable view. A back control finishes
 * the activity, and a copy control puts the shown text on the clipboard. findViews must run before
 * initViews, which fills the text and attaches the listeners.
 */
package com.app.batterymon.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;

public class ResultActivity extends AppCompatActivity {

TextView textView;
LinearLayout lnCopy,lnShare;
ImageView imgBack;
String result;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_card_image_result);
findViews();
initViews();
}

private void findViews() {
imgBack =(ImageView)findViewById(R.id.ic_back);
  lnCopy = (LinearLayout)findViewById(R.id.copy);
  textView = (TextView)findViewById(R.id.textview1);
  lnShare = (LinearLayout)findViewById(R.id.share);

}
  private void initViews() {
textView.setMovementMethod(new ScrollingMovementMethod());

Bundle extras = getIntent().getExtras();
if (extras != null) {

// With no extras, result stays null and is passed to setText as it is.
result = extras.getString("ResultActivity");

}

textView.setText(result);
imgBack.setOnClickListener(new backClick());
lnCopy.setOnClickListener(new copyClick());
}

  class copyClick implements View.OnClickListener {
@Override
public void onClick(View v) {

ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// Copies whatever the view currently shows, under the label "text".
ClipData clip = ClipData.newPlainText("text", textView.getText().toString());
clipboard.setPrimaryClip(clip);

// Shown text equal to "No Text", in any letter case, gets a different toast, although it has
// already been copied.
if(textView.getText().toString().equalsIgnoreCase("No Text")) {
Toast.makeText(ResultActivity.this, "There is no any text", Toast.LENGTH_SHORT).show();
}else{
Toast.makeText(ResultActivity.this, "Text Copied", Toast.LENGTH_SHORT).show();
}

}
}


class backClick implements View.OnClickListener {
@Override
public void onClick(View v) {


finish();

}
}



}
