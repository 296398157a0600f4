/*
 * Hosts one SDK page as a single fragment. onCreate reads the intent, applies an optional theme
 * and asks createFragment to map KEY_POSITION to a DialogHostFragment. It gives that fragment the
 * intent's extras as arguments and adds it over the content view under one tag. The same fragment
 * gets back presses first and receives activity results that FragmentActivity does not route
 * itself. KEY_CANCELABLE controls both whether back closes the screen and whether a touch outside
 * finishes it.
 */
package com.dorrevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorrevik.fragment.AmountInputFragment;
import com.dorrevik.fragment.BridgeFragment;
import com.dorrevik.fragment.CommonWebviewFragment;
import com.dorrevik.fragment.DialogHostFragment;
import com.dorrevik.fragment.ExitDialogFragment;
import com.dorrevik.fragment.LoginHostFragment;
import com.dorrevik.fragment.LotteryFragment;
import com.dorrevik.fragment.LotteryFragment2;
import com.dorrevik.fragment.MenuDetailFragment;
import com.dorrevik.fragment.ServiceMenuFragment;

/**
 * 承载SDK各界面的Activity：按KEY_POSITION选择界面，KEY_THEME为界面主题，intent的extras作为界面的参数。
 */
public class SdkActivity extends FragmentActivity {

    /**
     * The tag under which the page is added and then found again after the activity is recreated.
     */
    private static final String TAG_PAGE = "sdk_page";

    /**
     * The page in use. It stays null when the position matches no page, and in that case the
     * activity finishes.
     */
    private DialogHostFragment fragment;

    /** KEY_CANCELABLE为false时back键和点击外部都不关闭界面 */
    private boolean cancelable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra("KEY_THEME", 0);
        // 主题须在创建界面之前设置
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        cancelable = intent.getBooleanExtra("KEY_CANCELABLE", true);
        setFinishOnTouchOutside(cancelable);

        // After recreation the fragment manager has already restored the page, so reusing it
        // avoids adding a second copy.
        fragment = (DialogHostFragment) getSupportFragmentManager().findFragmentByTag(TAG_PAGE);
        if (fragment == null) {
            // A missing KEY_POSITION reads as -1, which matches no case, so the activity finishes.
            fragment = createFragment(intent.getIntExtra("KEY_POSITION", -1), intent);
            if (fragment == null) {
                finish();
                return;
            }
            // This is set after createFragment because position 14 writes KEY_TYPE into the
            // intent, and the arguments must include that value.
            fragment.setArguments(intent.getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, TAG_PAGE).commit();
        }
    }

    /**
     * Chooses the page by position, and for some positions also by extras. Position 1 with
     * KEY_MONEY 6.0 gives BridgeFragment, while 0 or a missing amount gives AmountInputFragment.
     * Position 23 with KEY_LOTTERY_STYLE 4 or more gives LotteryFragment, and a lower or missing
     * style gives LotteryFragment2. Any unlisted position returns null.
     */
    private static DialogHostFragment createFragment(int position, Intent intent) {
        switch (position) {
            case 0:
                return new LoginHostFragment();
            case 1:
                // 没有金额时先输入金额
                if (intent.getFloatExtra("KEY_MONEY", 0) <= 0) {
                    return new AmountInputFragment();
                }
                return new BridgeFragment();
            case 111:
                return new BridgeFragment();
            case 5:
            case 10:
            case 22:
                return new CommonWebviewFragment();
            case 7:
                return new ExitDialogFragment();
            case 14:
                // 退出菜单的消息项：打开消息中心
                intent.putExtra("KEY_TYPE", ServiceMenuFragment.TYPE_MESSAGE_CENTER);
                return new ServiceMenuFragment();
            case 13:
            case 17:
                return new ServiceMenuFragment();
            case 23:
                if (intent.getIntExtra("KEY_LOTTERY_STYLE", 0) >= 4) {
                    return new LotteryFragment();
                }
                return new LotteryFragment2();
            case MenuDetailFragment.POSITION_VIP:
                return MenuDetailFragment.newVipPage();
            default:
                return null;
        }
    }

    @Override
    public void onBackPressed() {
        // The page sees the back press first, and a true answer ends handling; otherwise back
        // closes the screen only when cancelable is true.
        if (fragment != null && fragment.isBackPressHandled()) {
            return;
        }
        if (cancelable) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests started from a fragment carry a nonzero value in the upper 16 bits. A code of
        // 0x10005 shifted right by 16 is 1, so it is left to super; a plain 5 shifted right by 16
        // is 0, so it goes to the page.
        super.onActivityResult(requestCode, resultCode, data);
        // 由Fragment发起的请求已由父类转给Fragment，其余的转给当前界面
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
