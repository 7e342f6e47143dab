package com.ixtavik.bjcast.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {
    private static DialogUtil instance = null;
    private AlertDialog dialog;

    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    /** Shows the title and message with a button that closes them, in place of an earlier one. */
    public void showPurchaseMembershipDialog(Context context, String title, String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }
}
