/*
 * Builds one-button alert dialogs that differ only in what OK does: nothing, finish with
 * RESULT_OK, finish, or open another activity. The two finishing variants are not cancelable, so
 * back cannot skip their action. Also reads the device line number, guarded by a permission check
 * and a SecurityException catch.
 */
package com.app.batterymon.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/**
 * Simple message dialogs with one OK button, and the device phone number.
 */
public class Utility {

    /**
     * Shared by all four dialog methods; each adds its own OK button and calls show().
     */
    private static androidx.appcompat.app.AlertDialog.Builder builder(String title, String msg, Context context) {
        return new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg);
    }

    /**
     * OK only closes the dialog. An empty title shows no title.
     */
    public static void AlertDialog(String title, String msg, Context context) {
        builder(title, msg, context)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * OK finishes activity with RESULT_OK.
     */
    public static void AlertDialogWithOK(String title, String msg, Context context, final Activity activity) {
        // context hosts the dialog, activity gets the result; setResult comes before finish so the
        // caller receives RESULT_OK.
        builder(title, msg, context)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * OK finishes the activity.
     */
    public static void AlertDialogWithEndActivity(String title, String msg, final Activity activity) {
        builder(title, msg, activity)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * OK opens the screen cls; the current activity stays.
     */
    public static void AlertDialogWithStartActivity(String title, String msg, final Activity activity, final Class<?> cls) {
        // Left cancelable, unlike the two finishing variants, so back or an outside tap only
        // dismisses it without starting cls.
        builder(title, msg, activity)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, cls));
                    }
                })
                .show();
    }

    /**
     * The device's own line number, or "" when it is unknown or the phone permission is missing.
     */
    public static String getPhoneNumber(Context context) {
        // Either permission is accepted; without both, no telephony call is made.
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service or a null number both end as "".
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            // Access refused despite the check is also reported as "".
            return "";
        }
    }
}
