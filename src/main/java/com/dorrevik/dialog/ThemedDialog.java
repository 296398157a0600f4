/*
 * Notice dialog drawn with the style resource passed to the constructor, whose confirm button
 * dismisses it.
 */
package com.dorrevik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.dorrevik.util.ResourceIds;

/**
 * 按主题显示的提示对话框（如"充值成功"），点确定关闭。
 */
public class ThemedDialog extends Dialog {

    public ThemedDialog(Activity activity, int styleRes) {
        super(activity, styleRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.themed_dialog);
        findViewById(ResourceIds.IdRes.themed_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
