/*
 * Builds a confirm/cancel dialog from the dialog_normal_layout resource. Builder collects a
 * message or custom content view, the button texts, the listeners and the flags, and every setter
 * returns the builder so calls can be chained. create reads all of these fields at the moment it
 * is called, so every setter must come before it. Each button calls its listener, if one was
 * given, with the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, and then dismisses the dialog.
 */
package com.app.batterymon.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.batterymon.R;

public class CommonDialog extends BaseDialog {
    /**
     * Uses the theme that BaseDialog picks when given only a context.
     */
    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * Constructor used by create, which passes common_default_dialog_style.
     */
    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        private View contentView;
        /*左边按钮定义*/
        private String leftText = "Cancel";
        private DialogInterface.OnClickListener leftTextViewClickListener;

        /*右边按钮定义*/
        private boolean isSingleBtn;
        /**
         * Also replaced in the constructor, here with the localized confirm string.
         */
        private String rightText = "Confirm";
        private DialogInterface.OnClickListener rightTextViewClickListener;

        /**
         * Set during create to the confirm row, which create hides when hideConfirm was called.
         */
        private View ll_confirm;

        /*隐藏确认按钮*/
        private boolean hideConfirm;

        /*是否点击空白处消失*/
        private boolean cancelAble;

        /*右键颜色*/
        private int RightTextViewColorResID=0;

        /**
         * Reads both button labels from string resources, so a later setLeftTextView or
         * setRightTextView with text overrides them.
         */
        public Builder(Context context) {
            this.context = context;
            leftText=context.getString(R.string.lable_name_cancel);
            rightText=context.getString(R.string.lable_name_confirm);
        }

        /**
         * 设置信息
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置contentView
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * 设置是否只有一个按钮
         *
         * @param isSingleBtn true代表只有右侧确定按钮 false代表双按钮
         */
        public Builder setisSingleBtn(boolean isSingleBtn) {
            // true hides the left button and the divider view, leaving only the right button;
            // false, the default, shows both.
            this.isSingleBtn = isSingleBtn;
            return this;
        }

        /**
         * 设置确定按钮
         *
         * @param rightTextView 右边按钮的文本信息
         * @param listener      按钮点击监听事件
         */
        public Builder setRightTextView(String rightTextView, DialogInterface.OnClickListener listener) {
            this.rightText = rightTextView;
            this.rightTextViewClickListener = listener;
            return this;
        }
        /**
         * 设置确定按钮
         *
         * @param listener 按钮点击监听事件
         */
        public Builder setRightTextView( DialogInterface.OnClickListener listener) {
            // Changes only the listener and keeps the current right label, localized or custom.
            this.rightTextViewClickListener = listener;
            return this;
        }

        /**
         * 设置右边按钮字体颜色
         *
         * @param colorID 颜色资源ID
         */
        public Builder setRightTextViewColor(int  colorID) {
            // Takes a color resource id, not a color value; 0 keeps the layout's own color.
            this.RightTextViewColorResID = colorID;
            return this;
        }

        /**
         * 设置取消按钮
         *
         * @param leftTextView 文本内容
         * @param listener     按钮点击监听事件
         */
        public Builder setLeftTextView(String leftTextView, DialogInterface.OnClickListener listener) {
            this.leftText = leftTextView;
            this.leftTextViewClickListener = listener;
            return this;
        }

        /**
         * 设置取消按钮
         *
         * @param listener     按钮点击监听事件
         */
        public Builder setLeftTextView(DialogInterface.OnClickListener listener) {
            // Keeps the current left label and replaces only the listener.
            this.leftTextViewClickListener = listener;
            return this;
        }


        /**
         * 隐藏确认按钮
         */
        public Builder hideConfirm() {
            // There is no way to undo this on the same builder; the flag stays true for every
            // later create.
            this.hideConfirm = true;
            return this;
        }

        /*设置点击空白处消失*/
        public Builder setCancelAble(){
            // Also one-way: once called, outside touches cancel every dialog this builder creates.
            this.cancelAble = true;
            return this;
        }


        /**
         * 创建CommonDialog
         */
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CommonDialog dialog = new CommonDialog(context,
                    R.style.common_default_dialog_style);
            // Inflated with no parent, so the root's own layout params are dropped; the explicit
            // MATCH_PARENT/WRAP_CONTENT params below supply the size.
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            ll_confirm = layout.findViewById(R.id.ll_confirm);
            if (hideConfirm) {
                ll_confirm.setVisibility(View.GONE);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Divider between the two buttons; it is hidden along with the left button in
            // single-button mode.
            View middle_view = layout.findViewById(R.id.middle_view);
            /*如果是双按钮*/
            if (!isSingleBtn) {
                ((TextView) layout.findViewById(R.id.tv_simple_dialog_left))
                        .setText(leftText);
                layout.findViewById(R.id.tv_simple_dialog_left)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // A null listener is allowed; the button still closes the dialog.
                                if (leftTextViewClickListener != null) {
                                    leftTextViewClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                                // Dismissal runs after the listener, so the listener still sees an
                                // open dialog.
                                dialog.dismiss();
                            }
                        });
            } else {
                /*如果是单按钮*/
                layout.findViewById(R.id.tv_simple_dialog_left)
                        .setVisibility(View.GONE);
                middle_view.setVisibility(View.GONE);
            }

            TextView tv_right = (TextView) layout.findViewById(R.id.tv_simple_dialog_right);
            tv_right.setText(rightText);
            // The color is looked up only when a resource id was set; the deprecated getColor(int)
            // resolves it without a theme.
            if(RightTextViewColorResID!=0){
                tv_right.setTextColor(context.getResources().getColor(RightTextViewColorResID));
            }

            tv_right.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (rightTextViewClickListener != null) {
                                rightTextViewClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                            dialog.dismiss();
                        }
                    });

            // The message wins: a content view is used only when no message is set. If both are
            // null, the layout's own content stays. For example, setMessage("x") plus
            // setContentView(v) shows only "x".
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            // Without setCancelAble, outside touches are explicitly turned off, so the dialog
            // ignores the dialog's default behaviour.
            if(cancelAble){
                dialog.setCanceledOnTouchOutside(true);
            }else {
                dialog.setCanceledOnTouchOutside(false);
            }
            return dialog;
        }

    }
}
