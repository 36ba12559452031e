package com.app.batterymon.util;

import android.app.Dialog;
import android.content.Context;

/**
 * Common parent of the app's custom dialogs.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
