/*
 * Base fragment that keeps at most one tracked message or loading dialog in its child fragment
 * manager, plus activity helpers for subclasses and JavaScript bridges. Each show method builds a
 * MessageDialog, wraps it in a DialogContainerFragment and adds it by tag after calling
 * dismissDialog to remove the previously tracked container. All show methods and dismissDialog
 * serialize on dialogLock. showDialog is separate: it replaces any fragment with the same tag but
 * is not tracked, so dismissDialog never removes it. The application context is captured in
 * onCreate, and on detach the support Fragment's private child manager field is cleared by
 * reflection.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.dorrevik.Dorrevik;
import com.dorrevik.dialog.MessageDialog;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.lang.reflect.Field;

/**
 * Fragment基类：DialogFragment相当于地板，其它dialog挂在这层地板上弹出。
 */
public class DialogHostFragment extends Fragment {

    /**
     * 通过反射访问的mChildFragmentManager字段，找不到时为null
     */
    private static final Field childFragmentManagerField;

    static {
        // Looks up the support library's private mChildFragmentManager once per class load; if the
        // field is absent the reference stays null and onDetach skips the reset.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // private field not found.
        }
        childFragmentManagerField = f;
    }

    /**
     * 进度框操作锁
     */
    private Object dialogLock = new Object();

    /**
     * 上下文
     */
    protected Context appContext;
    /**
     * Menu fragment this page is shown inside, set through setHost; when null, callers fall back
     * to this fragment's own activity, as getHostActivity does.
     */
    protected ServiceMenuFragment host;

    /**
     * loading 进度框
     */
    private DialogContainerFragment progressDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the application context rather than the activity, so it is valid across activity
        // recreation; it is null until onCreate runs, and the bridges read it through
        // getAppContext.
        appContext = getActivity().getApplicationContext();
    }

    public DialogFragment showDialog(Dialog dialog, String tag,
            DialogInterface.OnCancelListener listener) {
        FragmentManager fm = this.getChildFragmentManager();
        // Removing any fragment with the same tag and adding the new one in a single transaction
        // keeps one dialog per tag. commitAllowingStateLoss lets the commit proceed after the
        // activity has saved its state, where commit would throw. The container is not stored in
        // progressDialogFragment.
        Fragment prev = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.

        DialogContainerFragment newFragment = new DialogContainerFragment();
        if (listener != null) {
            newFragment.setCancelListener(listener);
        }
        newFragment.setDialog(dialog);
        ft.add(newFragment, tag);
        ft.commitAllowingStateLoss();
        return newFragment;
    }

    private DialogFragment showDialogWithTag(Dialog dialog, String tag) {
        return showDialog(dialog, tag, null);
    }

    private void showMessageDialog(String message,
            DialogInterface.OnCancelListener cancelListener) {
        showMessageDialog(message, cancelListener, true);
    }

    public void showMessageDialog(String message,
            DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // Java monitors are reentrant, so the nested dismissDialog call does not block here; every
        // tracked dialog shares the MessageDialog class name as its tag.
        synchronized (dialogLock) {

            dismissDialog();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            String tag = MessageDialog.class.getName();
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessage(message);
            dialog.setOnCancelListener(cancelListener);
            dialog.setCancelable(cancelable);
            progressDialogFragment = new DialogContainerFragment();
            progressDialogFragment.setDialog(dialog);
            progressDialogFragment.setCancelable(cancelable);
            ft.add(progressDialogFragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 显示按屏幕尺寸计算宽度的dialog(非全屏)，可cancel。
     */
    public final void showSizedDialog() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        synchronized (dialogLock) {
            dismissDialog();
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            String tag = MessageDialog.class.getName();
            MessageDialog dialog = new MessageDialog(
                    activity);
            dialog.setMessage(null);
            dialog.setOnCancelListener(null);
            dialog.setCancelable(true);
            int screenW = Util.getScreenWidth(appContext);
            int screenH = Util.getScreenHeight(appContext);
            int padding10 = (int) appContext.getResources().getDimension(
                    ResourceIds.DimenRes.dialogPadding);
            int newW;
            // In landscape the width is the screen width minus twice (220dp in pixels minus half
            // the padding). With a 1920 screen, 660 for 220dp and a padding of 30, that is 1920 -
            // 2 * (660 - 15) = 630. In portrait it reduces to twice 40dp plus any odd pixel: 1080
            // with 120 for 40dp gives 1080 - 2 * (540 - 120) = 240.
            if (screenW > screenH) {
                newW = screenW
                        - 2
                        * (Util.dip2px(appContext, 220) - padding10
                        / 2);
            } else {
                newW = screenW - 2
                        * (screenW / 2 - Util.dip2px(appContext, 40));
            }
            WindowManager.LayoutParams params = dialog.getWindow()
                    .getAttributes();
            params.width = newW;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
            progressDialogFragment = new DialogContainerFragment();
            progressDialogFragment.setDialog(dialog);
            progressDialogFragment.setCancelable(true);
			ft.setCustomAnimations(ResourceIds.AnimRes.dialogEnter,
					ResourceIds.AnimRes.dialogExit);
            ft.add(progressDialogFragment, tag);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * 与{@link #showSizedDialog()}相同的私有实现。
     */
    private void showSizedDialogLocal() {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        synchronized (dialogLock) {

            dismissDialog();
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            String tag = MessageDialog.class.getName();
            MessageDialog dialog = new MessageDialog(
                    activity);
            dialog.setMessage(null);
            dialog.setOnCancelListener(null);
            dialog.setCancelable(true);
            int screenW = Util.getScreenWidth(appContext);
            int screenH = Util.getScreenHeight(appContext);
            int padding10 = (int) appContext.getResources().getDimension(
                    ResourceIds.DimenRes.dialogPadding);
            int newW;
            if (screenW > screenH) {
                newW = screenW
                        - 2
                        * (Util.dip2px(appContext, 220) - padding10
                        / 2);
            } else {
                newW = screenW - 2
                        * (screenW / 2 - Util.dip2px(appContext, 40));
            }
            WindowManager.LayoutParams params = dialog.getWindow()
                    .getAttributes();
            params.width = newW;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
            progressDialogFragment = new DialogContainerFragment();
            progressDialogFragment.setDialog(dialog);
            progressDialogFragment.setCancelable(true);
            ft.setCustomAnimations(ResourceIds.AnimRes.dialogEnter, ResourceIds.AnimRes.dialogExit);
            ft.add(progressDialogFragment, tag);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * 显示loading dialog，不可cancel。
     */
    public final void showLoadingDialog() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        synchronized (dialogLock) {
            dismissDialog();
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            String tag = MessageDialog.class.getName();
            MessageDialog dialog = new MessageDialog(
                    activity);
            dialog.setMessage(null);
            dialog.setOnCancelListener(null);
            // Not cancelable on either the dialog or its container, so it stays until
            // dismissDialog or another show call replaces it.
            dialog.setCancelable(false);
            progressDialogFragment = new DialogContainerFragment();
            progressDialogFragment.setDialog(dialog);
            progressDialogFragment.setCancelable(false);
			ft.setCustomAnimations(ResourceIds.AnimRes.dialogEnter,
					ResourceIds.AnimRes.dialogExit);
            ft.add(progressDialogFragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 关闭当前显示的进度框。
     */
    public final void dismissDialog() {
        // With no activity the call returns early and the tracked reference survives until a later
        // call.
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        synchronized (dialogLock) {
            try {
                // A null reference means nothing is tracked, so repeated calls are harmless.
                // Errors from the removal are printed and swallowed, and the reference is cleared
                // only after the commit call returns.
                if (progressDialogFragment != null) {

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.remove(progressDialogFragment);
                    ft.commitAllowingStateLoss();
                    progressDialogFragment = null;
                }
            } catch(Throwable e){
                e.printStackTrace();
            }
        }
    };

    /**
     * 是否自处理back键事件: false - 返回前页面
     * 
     */
    public boolean isBackPressHandled() {
        // Default for subclasses to override; the recharge bridge's goBack finishes the activity
        // only when this returns false.
        return false;
    }

    /**
     * Each activity helper below does nothing once getActivity returns null after detach.
     */
    protected void finishActivity() {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected final void setActivityResult(int resultCode, Intent data) {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }

    protected void sendActivityBroadcast(Intent intent) {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.sendBroadcast(intent);
        }
    }

    /**
     * 
     * @return the appContext
     */
    public final Context getAppContext() {
        return appContext;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen if the Dorrevik singleton no longer exists when the fragment returns
        // to the foreground.
        if (Dorrevik.getInstance() == null) {
            finishActivity();
        }
    }

    public final void setHost(ServiceMenuFragment newHost) {
        host = newHost;
    }

    public final FragmentActivity getHostActivity() {
        // Uses the host menu fragment's activity whenever a host is set, even if that returns
        // null, and this fragment's own activity only without a host.
        if (host != null) {
            return host.getActivity();
        } else {
            return getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 分离后清空子FragmentManager
        if (childFragmentManagerField != null) {
            try {
                // Clearing the private field lets getChildFragmentManager build a fresh manager on
                // later use instead of keeping the one tied to the detached host; any reflection
                // failure is ignored.
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
            }
        }

    }
}
