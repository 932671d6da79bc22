/*
 * Keeps at most one progress dialog in a static field for the whole app. showDialog closes any
 * earlier dialog before showing a new one, and dismissDialog always clears the field.
 */
package com.renlelia.daikuanapp.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void showDialog(Context context) {
        // The default overload shows a loading message that the user cannot cancel.
        showDialog(context, "加载中...", false);
    }

    public static void showDialog(Context context, String msg, boolean cancelable) {
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
