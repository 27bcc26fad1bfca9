/*
 * Controls the activity window's status bar: its height, its color with content drawn beneath it,
 * and whether its text and icons are dark. On LOLLIPOP and above setStatusBar colors the bar
 * directly. On KITKAT it makes the bar translucent, removes a first content child exactly as tall
 * as the bar, and shrinks a top margin by the bar height. changeStatusBarTextColor sets the
 * light-status-bar flag above M. Below that it first tries the window's setExtraFlags method by
 * reflection and falls back to the same flags.
 */
package com.wm.voicetoword.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToolbarUtils {
   /**
    * Reads the platform dimen status_bar_height; returns 0 when the resource is not found.
    */
   public static int getStatusBarHeight(Activity activity){
       Resources resources = activity.getResources();
       int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
       int result = 0;

       if (resourceId > 0) {
           result = resources.getDimensionPixelSize(resourceId);
       }
       return result;
   }
    /**
     * 设置状态栏颜色
     *
     * @param activity Activity
     * @param color    颜色值
     */
    public static void setStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag is added and then cleared, leaving
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which setStatusBarColor relies on.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A color of 0 selects transparent.
            if (color == 0) {
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.setStatusBarColor(color);
            }
            // Content is laid out under the status bar, and turning off fitsSystemWindows on the
            // first child keeps it from being inset, so the top of the screen sits behind the bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            ViewGroup parentLayout = activity.findViewById(android.R.id.content);
            View contentView = parentLayout.getChildAt(0);
            if (contentView != null) {
                ViewCompat.setFitsSystemWindows(contentView, false);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();

            ViewGroup parentLayout = activity.findViewById(android.R.id.content);
            View contentView = parentLayout.getChildAt(0);
            if (contentView != null) {
                ViewCompat.setFitsSystemWindows(contentView, false);
            }
            int statusBarHeight = getStatusBarHeight(activity);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A first child exactly as tall as the status bar is removed, and the next child
            // becomes the content view; e.g. with a 63 px bar, a 63 px child is dropped.
            if (contentView != null && contentView.getLayoutParams() != null && contentView.getLayoutParams().height == statusBarHeight) {
                parentLayout.removeView(contentView);
                contentView = parentLayout.getChildAt(0);
            }

            if (contentView != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                // A top margin at least as large as the bar is reduced by it, e.g. 100 becomes 37
                // with a 63 px bar; smaller margins are left alone.
                if (lp != null && lp.topMargin >= statusBarHeight) {
                    lp.topMargin -= statusBarHeight;
                    contentView.setLayoutParams(lp);
                }
            }
        }
    }


    /**
     * 沉浸式代码（只改变状态栏字体及图标颜色）
     * @param activity
     * @param status
     */
    public  static void changeStatusBarTextColor(Activity activity, boolean status) {
        // The test is greater than M, so API level M itself takes the reflection path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // true adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark text and icons; each branch
            // replaces the whole visibility value, which drops flags such as LAYOUT_STABLE set by
            // setStatusBar.
            if (status) {
                //getWindow().getDecorView()获取当前activity的最顶层的view，通过view设置状态栏字体颜色景色
                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(View. SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            // If the reflective call fails, the same standard flags are applied instead.
            if (!MIUISetStatusBarLightMode(activity.getWindow(), status)) {
                if (status) {
                    activity.getWindow().getDecorView()
                            .setSystemUiVisibility(View. SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    activity.getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        }
    }


    /**
     * 设置MIUI状态栏字体及图标为深色
     * 可以用来判断是否为MIUI用户
     *
     * @param window 需要设置的窗口
     * @param status 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     *
     */

    public static boolean MIUISetStatusBarLightMode(Window window, boolean status) {
        boolean result = false;
        if (window != null) {
            // Any missing class, field or method throws, and the catch turns that into false.
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                // true passes the flag as both arguments; false passes 0 and then the flag.
                if (status) {
                    method.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    method.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                result = false;

            }
        }
        return result;
    }

}
