/*
 * Progress dialog with a spinner and optional text. The text is read once in onCreate, so
 * setMessage has to be called before the dialog is first shown, and later calls do not change what
 * is displayed.
 */
package com.dorrevik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorrevik.util.ResourceIds;

/**
 * 进度对话框：转圈，下面是提示文字（为 null 时只转圈）。
 */
public class MessageDialog extends Dialog {

    private String message;

    public MessageDialog(Activity activity) {
        super(activity);
        // The window feature is requested in the constructor because it must come before
        // setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.messageDialog);
        TextView text = (TextView) findViewById(ResourceIds.IdRes.messageDialogText);
        text.setText(message);
        // A null message hides the text view and leaves only the spinner.
        text.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
