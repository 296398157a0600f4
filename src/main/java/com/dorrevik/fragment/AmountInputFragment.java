/*
 * Shows a dialog-sized form where the user types a payment amount, then either starts SdkActivity
 * with that amount or reports a cancel. onCreateView reads the order details from the fragment
 * arguments once, inflates and wires the view, and caches it for later calls. submit checks and
 * trims the typed amount and sends it on with the stored details. The title back button, the
 * cancel button and a back press each report code 2002 to CallbackHolder.paymentListener when one
 * is set; the two buttons also finish the activity.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.TitleLayer;

/**
 * Custom amount adjusting dialog, to adjust amount of your payment.
 * <p>
 * Attention: cancelling is reported through {@link CallbackHolder}
 * </p>
 * 
 * 自定义充值金额调节对话框.
 * <p>
 * 注意：取消时通过{@link CallbackHolder}(回调)通知
 * </p>
 * 
 */
public class AmountInputFragment extends DialogHostFragment implements View.OnClickListener {

    /**
     * Inflated once and reused, so onCreateView returns this same view on every call.
     */
    private View rootView;

    private TitleLayer titleLayer;

    private EditText amountInput;

    private Button confirmButton, cancelButton;

    /**
     * Starts as the KEY_MONEY argument and is replaced by the parsed amount in submit before it is
     * sent on.
     */
    private float money;
    /**
     * Order details copied from the arguments and passed on unchanged under the same keys in
     * submit.
     */
    private String productName;
    private String body;
    private String transNo;
    private String transExt;
    private String zoneId, zoneName, roleId, roleName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read and the view is built only on the first call; getArguments must
        // return a bundle here.
        if (rootView == null) {
            Bundle bundle = getArguments();
            money = bundle.getFloat("KEY_MONEY");
            productName = bundle.getString("KEY_PRDUCTNAME");
            body = bundle.getString("KEY_BODY");
            transNo = bundle.getString("KEY_TRANS_NO");
            transExt = bundle.getString("KEY_TRANS_EXT");
            zoneId = bundle.getString("KEY_TRANS_ZONEID");
            zoneName = bundle.getString("KEY_TRANS_ZONENAME");
            roleId = bundle.getString("KEY_TRANS_ROLEID");
            roleName = bundle.getString("KEY_TRANS_ROLENAME");

            // Inflated with no parent, so the view has no layout params yet and
            // showSizedDialogLocal creates new ones.
            rootView = inflater.inflate(ResourceIds.LayoutRes.amount_input_dialog, null);
            showSizedDialogLocal();
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void showSizedDialogLocal() {
        // Width is 90% of the shorter screen side, so it fits either orientation; for a 1080 by
        // 1920 pixel screen it is (int)(1080 * 0.9) = 972.
        int width = (int) (Math.min(Util.getScreenWidth(appContext),
                Util.getScreenHeight(appContext)) * 0.9);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        params.gravity = Gravity.CENTER;
        rootView.setLayoutParams(params);

        titleLayer = (TitleLayer) rootView.findViewById(ResourceIds.IdRes.amount_title);
        titleLayer.setTitleBackgroundColor(appContext.getResources().getColor(ResourceIds.ColorRes.title_background));
        titleLayer.setTitle(ResourceIds.MessageRes.amount_title);
        titleLayer.setOnBackClickListener(new View.OnClickListener() {

            // Reports the cancel before finishing, the same way the cancel button does.
            public void onClick(View v) {
                if (CallbackHolder.paymentListener != null) {
                    CallbackHolder.paymentListener.callback(2002,"取消支付");
                }
                finishActivity();
            }
        });
        titleLayer.showBackButton();

        amountInput = (EditText) rootView.findViewById(ResourceIds.IdRes.amount_input);
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard and submits; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    submit();
                    return true;
                }
                return false;
            }
        });

        cancelButton = (Button) rootView.findViewById(ResourceIds.IdRes.amount_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) rootView.findViewById(ResourceIds.IdRes.amount_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.IdRes.amount_cancel) {
            if (CallbackHolder.paymentListener != null) {
                CallbackHolder.paymentListener.callback(2002,"取消支付");
            }
            finishActivity();
        } else if (id == ResourceIds.IdRes.amount_confirm) {
            submit();
        }
    }

    final void submit() {
        String amountString = amountInput.getText().toString();
        // Empty text or a lone dot is rejected with a toast before any parsing.
        if (amountString.length() == 0 || ".".equals(amountString)) {
            showToast(appContext.getString(ResourceIds.MessageRes.amount_invalid));
        } else {
            // Keeps at most two digits after the dot by cutting, not rounding: for "12.3456" the
            // dot is at index 2, 7 - 2 = 5 > 2, so substring(0, 5) gives "12.34"; for "12.3", 4 -
            // 2 = 2 and the text stays as is.
            if (amountString.indexOf(".") != -1) {
                if(amountString.length() - amountString.indexOf(".") > 2){
                    amountString = amountString.substring(0, amountString.indexOf(".") + 3);
                }
            }
            money = Float.valueOf(amountString);
            // The amount must be above 0 and below 100000; "0.004" is cut to "0.00", parses to 0
            // and is rejected.
            if (money <= 0 || money >= 100000) {
                showToast(appContext.getString(ResourceIds.MessageRes.amount_invalid));
                return;
            }
            // Sends the checked amount to SdkActivity with the original order details,
            // KEY_POSITION 1 and the dialog theme, then closes this screen.
            Intent data = new Intent();
            data.putExtra("KEY_POSITION", 1);
            data.putExtra("KEY_MONEY", money);
            data.putExtra("KEY_PRDUCTNAME", productName);
            data.putExtra("KEY_BODY", body);
            data.putExtra("KEY_TRANS_NO", transNo);
            data.putExtra("KEY_TRANS_EXT", transExt);
            data.putExtra("KEY_TRANS_ZONEID", zoneId);
            data.putExtra("KEY_TRANS_ZONENAME", zoneName);
            data.putExtra("KEY_TRANS_ROLEID", roleId);
            data.putExtra("KEY_TRANS_ROLENAME", roleName);
            data.putExtra("KEY_THEME",
                    ResourceIds.StyleIds.pay_dialog_theme);
            data.setClass(appContext, SdkActivity.class);
            startActivity(data);
            finishActivity();
        }
    }

    private void showToast(String text) {
        // When Util.showTokenError returns true for this text, no toast is shown.
        if (Util.showTokenError(appContext, text)) {
            return;
        }
        Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Reports the cancel on a back press, then returns whatever the base class decides about
     * handling the press.
     */
    @Override
    public final boolean isBackPressHandled() {
        // callback
        if (CallbackHolder.paymentListener != null) {
            CallbackHolder.paymentListener.callback(2002,"取消支付");
        }
        return super.isBackPressHandled();
    }

}
