/*
 * DialogFragment that shows a Dialog handed to it by setDialog, which must be called before
 * showing. On cancel it calls super and then the optional listener.
 */
package com.dorrevik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 承载任意 Dialog 的 DialogFragment，取消时通知 cancelListener。
 */
public class DialogContainerFragment extends DialogFragment {

    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;

    public DialogContainerFragment() {
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the system after recreation has no dialog, because the dialog is
        // not saved. It turns off dialog showing and removes itself, so onCreateDialog never
        // returns null to a shown fragment.
        if (dialog == null) {
            // 重建后没有对话框可显示
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        // Calls super first, then the listener. A null listener is simply skipped.
        super.onCancel(d);
        if (cancelListener != null) {
            cancelListener.onCancel(d);
        }
    }
}
