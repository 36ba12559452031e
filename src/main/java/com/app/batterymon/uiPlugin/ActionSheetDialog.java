/*
 * builder inflates the sheet layout, keeps its title, item, custom and cancel views, and creates
 * the Dialog; every setter and show use those, so builder must come first. addSheetItem only
 * records items. show either places a custom view or builds one row per recorded item, then sets
 * the cancel button and shows the dialog. Each row closes the dialog before calling its own
 * listener.
 */
package com.app.batterymon.uiPlugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.batterymon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet at the bottom of the screen: an optional title, a list of coloured items (or a custom
 * view) and a cancel button. Usage: new ActionSheetDialog(context).builder().setTitle(..)
 * .addSheetItem(..).show(null, true).
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Black(R.color.ui_sheet_black), Gray(R.color.ui_sheet_gray);

        /**
         * Colour resource id, resolved to a colour only when a row is built.
         */
        final int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    public interface OnSheetItemClickListener {
        /**
         * which is the item's index in the order added; tag is the object given to addSheetItem.
         */
        void onClick(int which, Object tag);
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final Object tag;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, Object tag, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.tag = tag;
            this.listener = listener;
        }
    }

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private LinearLayout itemsLayout;
    private FrameLayout customLayout;
    private TextView txtCancel;
    /**
     * Kept in insertion order, and the list index is the which value given to listeners. Items are
     * never removed, so every show rebuilds all items added so far.
     */
    private final List<SheetItem> sheetItems = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates the dialog; call before the other methods.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        txtTitle = view.findViewById(R.id.sheet_title);
        itemsLayout = view.findViewById(R.id.sheet_items);
        customLayout = view.findViewById(R.id.sheet_custom);
        txtCancel = view.findViewById(R.id.sheet_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned a few lines below, before any click can happen, so this
                // listener sees it.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        // The window feature is requested before setContentView, because Dialog only accepts
        // feature requests before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent, so only the layout's own background shows; gravity and width then place
            // it as a full-width sheet at the bottom.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        // Visibility is forced on here, so a sheet without setTitle keeps whatever visibility the
        // layout gives the title.
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds an item; a click closes the sheet, then calls listener with the item's index and tag.
     */
    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, Object tag,
                                          OnSheetItemClickListener listener) {
        // A null colour falls back to Black.
        sheetItems.add(new SheetItem(name, color == null ? SheetItemColor.Black : color, tag, listener));
        return this;
    }

    /**
     * Shows the sheet. customView, when not null, is shown below the title instead of the items;
     * showCancel shows the cancel button.
     */
    public void show(View customView, boolean showCancel) {
        if (customView != null) {
            // A view can have only one parent, and addView throws otherwise, so it is first
            // detached from any earlier parent, such as a previous sheet.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            // Clears any custom view left from an earlier show of this instance.
            customLayout.removeAllViews();
            customLayout.addView(customView);
            customLayout.setVisibility(View.VISIBLE);
            // The item rows are hidden, not removed, so items added earlier stay in sheetItems.
            itemsLayout.setVisibility(View.GONE);
        } else {
            setSheetItems();
        }
        txtCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void setSheetItems() {
        // Rows are rebuilt from sheetItems on each call, so repeated show calls do not duplicate
        // them.
        itemsLayout.removeAllViews();
        // Row height of 48 dp converted to pixels, for example 144 px at density 3.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < sheetItems.size(); i++) {
            // Final copies for the click listener; index is the item's position in sheetItems.
            final int index = i;
            final SheetItem item = sheetItems.get(i);

            // A 1 px divider goes above every row, the first one included.
            View divider = new View(context);
            divider.setBackgroundResource(R.color.ui_sheet_divider);
            itemsLayout.addView(divider, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));

            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(item.color.colorRes));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismiss runs before the listener, so a listener that opens another
                    // dialog does so with this one already closing.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(index, item.tag);
                    }
                }
            });
            itemsLayout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        itemsLayout.setVisibility(View.VISIBLE);
    }
}
