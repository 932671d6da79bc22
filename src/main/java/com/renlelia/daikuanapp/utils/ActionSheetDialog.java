/*
 * Builds a bottom-anchored dialog of stacked text rows: one row per added item, then a gray cancel
 * row at the end. Calls must come in order. First builder, which creates the dialog and its
 * vertical container. Then any setters and addSheetItem calls. Then show, which appends the cancel
 * row and displays the dialog. Calling anything before builder fails on the null dialog or
 * container.
 */
package com.renlelia.daikuanapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.daikuanapp.R;

public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout content;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Rows are white and sit 1 pixel apart, so this container color shows through the gaps as
        // divider lines.
        content.setBackgroundColor(context.getResources().getColor(R.color.fengexian));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Items are numbered from 1 in the order added: the first gets 1 and the third gets 3. The
        // cancel row is appended only in show, so it never shifts these numbers.
        final int which = content.getChildCount() + 1;
        TextView textView = item(strItem, color.getColor());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(which);
                // The dialog closes after the listener returns, whatever the listener does.
                dialog.dismiss();
            }
        });
        content.addView(textView);
        return this;
    }

    public void show() {
        TextView cancel = item("取消", Color.GRAY);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Added last, so it always sits at the bottom below the items.
        content.addView(cancel);
        dialog.show();
    }

    private TextView item(String text, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        params.topMargin = 1;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        // With no unit given, 17 is taken as scaled pixels.
        textView.setTextSize(17);
        textView.setTextColor(color);
        textView.setBackgroundColor(Color.WHITE);
        textView.setText(text);
        return textView;
    }

    public enum SheetItemColor {
        /**
         * Black is the only color offered to addSheetItem; the cancel row passes gray directly
         * instead.
         */
        Black(Color.BLACK);

        private int color;

        SheetItemColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        /**
         * which is the 1-based position given to the row in addSheetItem; the cancel row never
         * calls this.
         */
        void onClick(int which);
    }
}
