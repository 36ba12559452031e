package com.app.batterymon.uiPlugin.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.batterymon.R;

/**
 * A small progress dialog: a spinner with a text, not closed by touching outside.
 * Setters return this so they can be chained before show().
 */
public class LoadingDialog {

    /** Text beside the spinner. */
    public static final int STYLE_HORIZONTAL = 1;
    /** Text below the spinner (the default). */
    public static final int STYLE_VERTICAL = 0;

    private final Dialog dialog;
    private final LinearLayout content;
    private final TextView loadingText;

    public LoadingDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        content = view.findViewById(R.id.loading_content);
        loadingText = view.findViewById(R.id.loading_text);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * true: the back key is swallowed while the dialog shows; false: back closes it.
     */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        dialog.setCancelable(!interceptBack);
        return this;
    }

    public LoadingDialog setLoadingText(String text) {
        loadingText.setText(text);
        loadingText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * STYLE_HORIZONTAL puts the text beside the spinner, STYLE_VERTICAL below it.
     */
    public LoadingDialog setLoadStyle(int style) {
        content.setOrientation(style == STYLE_HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }
}
