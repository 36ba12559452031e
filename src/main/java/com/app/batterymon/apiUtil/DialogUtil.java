/*
 * Keeps one shared loading dialog in a static field. Showing closes any earlier one first, and
 * closing swallows exceptions, including the null field before the first show.
 */
package com.app.batterymon.apiUtil;

import android.content.Context;

import com.app.batterymon.R;
import com.app.batterymon.uiPlugin.progress.LoadingDialog;

public class DialogUtil {
    private static LoadingDialog loadingDialog;

    public static void showDialog(Context context) {
        closeDialog();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setInterceptBack(false).setLoadingText(context.getString(R.string.wait)).setLoadStyle(LoadingDialog.STYLE_HORIZONTAL).show();
    }

    public static void closeDialog() {
        try {
            loadingDialog.close();
        } catch (Exception e) {
        }

    }
}
