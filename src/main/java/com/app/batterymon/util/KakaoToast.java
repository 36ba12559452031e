/*
 * Builds a toast with a custom view: the body text goes into the message TextView of view_toast.
 */
package com.app.batterymon.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.batterymon.R;

public class KakaoToast {
    /**
     * 自定义toast
     * @param body  对话框内容
     * @param duration 时间
     */
    public static Toast makeToast(Context context, String body, int duration){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_toast, null);
        ((TextView) v.findViewById(R.id.message)).setText(body);
        Toast toast = new Toast(context);
        // Centred vertically with no offsets.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(v);
        toast.setDuration(duration);
        // Returned without being shown; the caller must call show().
        return toast;
    }
}
