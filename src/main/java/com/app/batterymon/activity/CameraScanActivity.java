/*
 * Reads a card number and expiry from text, taken either from live back-camera frames or from a
 * picked image, and returns them as the activity result. Live frames go from the camera source
 * into a text recognizer whose processor shows the recognized text and keeps it in scanText;
 * pressing the scan button stops the camera and parses that text. A picked image instead goes
 * through a one-off recognizer in onActivityResult. Both paths end in resultCardNumber, which sets
 * result code 101 with three string extras and finishes the activity.
 */
package com.app.batterymon.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.batterymon.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraScanActivity extends Activity {
    SurfaceView cameraview;
    TextView txtScaner;
    CameraSource cameraSource;
    Button btnCameratxt;
    String recognizedText;
    /**
     * Starts as a non-empty placeholder, so pressing scan before any text is recognized still
     * takes the parsing path and returns three empty fields.
     */
    String scanText = "No Text";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_image_camera);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Views must be looked up before initViews, which attaches listeners to them.
        finViews();
        initViews();
    }

    private void finViews() {
        cameraview = (SurfaceView)findViewById(R.id.surfaceview);
        btnCameratxt = (Button)findViewById(R.id.scanbtn);
        txtScaner = (TextView)findViewById(R.id.scantxt);
    }

    private void initViews() {
        TextRecognizer txtRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        // If the recognizer is not ready, nothing is set up: cameraSource stays null and the
        // surface and button get no callbacks.
        if (!txtRecognizer.isOperational()) {

        }
        else {
            // Requests the back camera at 1280x1024, two frames a second, with autofocus.
            cameraSource = new CameraSource.Builder(getApplicationContext(), txtRecognizer)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(1280, 1024)
                    .setRequestedFps(2.0f)
                    .setAutoFocusEnabled(true)
                    .build();

            cameraview.getHolder().addCallback(new cameraCallback());
            btnCameratxt.setOnClickListener(new btnClick());
            txtRecognizer.setProcessor(new txtProcessor());
        }
    }

    protected void resultCardNumber(String result) {
        if (result != null && result.length() > 0) {
            // Create a pattern for 15 or 16 digits to match
            Pattern pattern = Pattern.compile("\\d{4}\\d{4}\\d{4}\\d{3,4}");
            Pattern cardPattern = Pattern.compile("\\d{4} \\d{4} \\d{4} \\d{3,4}");
            Pattern expiredDatePattern = Pattern.compile("\\d{2}\\/\\d{2}");

            String[] lines = result.split("\n");

            String cardNumber = "";
            String expiredMonth = "";
            String expiredYear = "";
            for (String line : lines) {
                Matcher matcher = pattern.matcher(line);
                while (matcher.find()) {
                    cardNumber = matcher.group();
                }

                matcher = cardPattern.matcher(line);
                while (matcher.find()) {
                    cardNumber = matcher.group().replaceAll(" ", "");
                }

                matcher = expiredDatePattern.matcher(line);
                while (matcher.find()) {
                    String[] expiredDatetime = matcher.group().split("/");
                    if (expiredDatetime.length == 2) {
                        expiredMonth = expiredDatetime[0];
                        expiredYear = expiredDatetime[1];
                    }
                }
            }
            Intent cardData = new Intent();
            cardData.putExtra("card_number", cardNumber);
            cardData.putExtra("expired_month", expiredMonth);
            cardData.putExtra("expired_year", expiredYear);
            // Result code 101 is set on both branches, so an unreadable scan shows only as empty
            // extras.
            setResult(101, cardData);
        }
        else {
            Boolean cardError = false;
            Intent cardData = new Intent();
            cardData.putExtra("card_number", "");
            cardData.putExtra("expired_month", "");
            cardData.putExtra("expired_year", "");
            setResult(101, cardData);
        }
        finish();
    }

    class txtProcessor implements Detector.Processor<TextBlock> {
        @Override
        public void release() {

        }

        @Override
        public void receiveDetections(Detector.Detections<TextBlock> detections) {
            final SparseArray<TextBlock> items = detections.getDetectedItems();
            if (items.size() != 0) {
                // The view is changed via post so the update runs on the UI thread; frames with no
                // blocks leave the shown text and scanText as they were.
                txtScaner.post(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < items.size(); i++) {
                            TextBlock item= items.valueAt(i);
                            stringBuilder.append(item.getValue());
                            // Each block ends with a newline, which resultCardNumber splits on to
                            // test the text line by line.
                            stringBuilder.append("\n");
                        }
                        txtScaner.setText(stringBuilder.toString());
                        scanText = txtScaner.getText().toString();
                    }
                });
            }
        }
    }

    class btnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Stops the preview first, so new frames stop feeding scanText before it is parsed and
            // the activity finishes.
            cameraSource.stop();
            resultCardNumber(scanText);
        }
    }

    class cameraCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                // Without camera permission the start is deferred: a request with code 1001 is
                // made, and onRequestPermissionsResult starts the camera if it is granted.
                if (!(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(CameraScanActivity.this, new String[]{Manifest.permission.CAMERA}, 1001);
                    return;
                }
                cameraSource.start(cameraview.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The camera is stopped with the surface and started again in surfaceCreated when a
            // new surface appears.
            cameraSource.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        // Re-checks the permission before starting on the same surface holder; a denied or
        // cancelled request, which gives an empty result array, leaves the camera off.
        if (i == 1001) {
            if (ints.length > 0 && ints[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        cameraSource.start(cameraview.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful request-1 result carrying a Uri whose image loads is processed. The
        // image is run through a new recognizer once, instead of the camera stream.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) return;

            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            TextRecognizer txtRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
            if (!txtRecognizer.isOperational()) {
            }
            else {
                // Runs detection once, synchronously, on the decoded bitmap; blocks are joined
                // with newlines just as in the live path.
                SparseArray<TextBlock> detectedItems =  txtRecognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < detectedItems.size(); i++) {
                    TextBlock item  = detectedItems.valueAt(i);
                    stringBuilder.append(item.getValue());
                    stringBuilder.append("\n");
                }
                recognizedText = stringBuilder.toString();

                resultCardNumber(recognizedText);
            }
            // Released on both branches, since this recognizer serves only this one image.
            txtRecognizer.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and its detector; stopping alone keeps them.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }
}
