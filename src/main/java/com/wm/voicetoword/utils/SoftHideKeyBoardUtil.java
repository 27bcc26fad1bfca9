/*
 * Keeps input views above the soft keyboard by resizing the activity's content view, and offers
 * helpers to show or hide the keyboard. assistActivity creates an instance that registers a global
 * layout listener on the first child of android.R.id.content. On each layout the listener compares
 * the visible window height with the root view height and sets the child's layout height. It must
 * run after the content view is set, so that the child exists; the instance then stays reachable
 * through the listener.
 */
package com.wm.voicetoword.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SearchView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 控制界面整体上移，防止EditText/SerachView等输入型控件被软键盘挡住
 */
public class SoftHideKeyBoardUtil {

    private View mChildOfContent;
    /**
     * Visible height at the last resize; it starts at 0, so the first layout with a non-zero
     * visible height triggers a resize.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * The child's height from the first layout, restored when the keyboard is judged hidden.
     */
    private int contentHeight;
    private boolean isfirst = true;
    /**
     * Added back to the height on KITKAT and above.
     */
    private int statusBarHeight;

    public static void assistActivity(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        //获取状态栏高度
        statusBarHeight = ToolbarUtils.getStatusBarHeight(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        //监听视图树中全局布局發生改變或者视图树中的某个视图的可视状态發生改變
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Captured only once, so later resizes always restore the height from
                        // before any keyboard appeared.
                        if (isfirst) {
                            contentHeight = mChildOfContent.getHeight();
                            isfirst = false;
                        }
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Acts only when the visible height changed, so the layout pass caused by requestLayout
        // does not resize again.
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            // E.g. root 2000 and visible 1200 give a difference of 800, which is more than 500, so
            // the keyboard counts as open; on KITKAT and above the height becomes 2000 - 800 +
            // status bar (say 60) = 1260.
            int heightDifference = rootViewHeight - usableHeightNow;
            //高度差超过根视图的四分之一时视为软键盘已弹出
            if (heightDifference > (rootViewHeight / 4)) {
                // 如果两次高度不一致，将高度改为原来的高度减去虚拟键盘的高度
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    frameLayoutParams.height = rootViewHeight - heightDifference + statusBarHeight;
                } else {
                    frameLayoutParams.height = rootViewHeight - heightDifference;
                }
            } else {
                // A difference of a quarter of the root or less, such as bars alone, restores the
                // first-layout height.
                frameLayoutParams.height = contentHeight;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }


    /**
     * 计算mChildOfContent可见高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame leaves out what the keyboard covers, so bottom minus top
        // shrinks when the keyboard opens.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * 强制弹出软键盘
     */
    public static void showKeyBoard(final EditText editText) {
        // A null EditText is ignored.
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            Timer timer = new Timer();
            // The IME request runs 300 ms later on the Timer's thread, after focus has been
            // requested, and the timer's thread then ends. Any exception is printed and ignored.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) editText.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    } catch (Exception e) {
                    e.printStackTrace();
                    }
                    timer.cancel();
                }
            }, 300);
        }
    }

    /**
     * 显示键盘
     */
    public static void showSoftKeyboard(EditText editText, Context context) {
        //设置可获得焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
        //显示虚拟键盘
        editText.setCursorVisible(true);
        // toggleSoftInput flips the current state, so calling this while the keyboard is already
        // shown can hide it.
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 关闭键盘
     */
    public static void closeSoftKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide call is skipped if no InputMethodManager is returned.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void closeSoftKeyboard(SearchView editText, Context context) {
        // The keyboard is hidden only if the SearchView accepted focus; otherwise nothing happens.
        boolean result = editText.requestFocus();
        if (result) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
