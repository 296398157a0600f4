package com.dorrevik.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Shows a view in a plain dialog without a title.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Shows content in a new dialog on activity and returns it, so the caller can dismiss it. The
     * back key always closes it; a tap outside closes it only when cancelOnTouchOutside is true.
     */
    public static Dialog showDialog(Activity activity, View content, boolean cancelOnTouchOutside) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
