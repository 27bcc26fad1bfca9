/*
 * Checks one runtime permission and reports the outcome through PermissionCheckResultListener,
 * calling back at once when the permission is already held. A missing permission is requested
 * through RxPermissions. A denial then reads a boolean saved by SharedPreferencesUtils under the
 * permission string itself. That flag decides between reporting false silently and showing a
 * dialog that leads to the app's system settings page. The dialog's buttons write that same flag
 * when isNeverShowTip is set, so one denial shapes how the next one is handled. An overload with a
 * custom message shows an explanation dialog first and only requests after its button is pressed.
 */
package com.wm.voicetoword.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.kongzue.dialog.v2.MessageDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.wm.voicetoword.R;

import io.reactivex.functions.Consumer;

public class PermissionUtil {
    /**
     * The single callback used by every path below; it may run synchronously inside the check call
     * or later from a dialog or the RxPermissions result.
     */
    public interface PermissionCheckResultListener {
        /**
         * granted is true only when the permission is granted. requestCode lets one listener
         * tell its calls apart.
         */
        void permissionCheckResult(boolean granted, int requestCode);
    }

    /**
     * Builds a dialog whose text depends on which permission was denied, then offers Cancel or a
     * jump to settings. The permission must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private static void showDiolog(final Activity context, final String permission,
                                   final int requestCode,
                                   final PermissionCheckResultListener resultListener,
                                   final boolean isNeverShowTip) {
        String msg;
        final String appName = getAppName(context);
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                msg = "\t\t" + appName + "需要使用电话权限以确定设备、系统版本和产品使用情况来提供不同的功能和体验，并帮助我们不断改进产品功能。";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            // Read and write storage share one message, since both fall through to the same
            // assignment.
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                msg = "请在设置中开启存储空间权限，以正常使用" + appName + "功能";
                break;
            case Manifest.permission.CAMERA:
                msg = "使用该功能需要拍照权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.RECORD_AUDIO:
                msg = "使用该功能需要麦克风权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                msg = "使用该功能需要定位权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.READ_CONTACTS:
                msg = "使用该功能需要访问联系人权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.READ_CALENDAR:
                msg = "使用该功能需要访问日历权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.BODY_SENSORS:
                msg = "使用该功能需要访问运动传感器权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.READ_SMS:
                msg = "使用该功能需要读取短信/彩信权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            // Any permission not listed above, for example SEND_SMS, gets this generic text.
            default:
                msg = "使用该功能需要开启该权限，请前往系统设置开启权限以正常使用该功能";
                break;
        }
        // The dialog is not cancelable, so it only closes through one of its two buttons.
        // isNeverShowTip is passed in here and also decides below whether the checkbox state is
        // saved.
        new ApplyPermissionDialog.Builder(context)
                .setCancelable(false)
                .setBottomLayout(true)
                .setTitle("权限申请")
                .setShouldShowTip(isNeverShowTip)
                .setMessage(msg)
                .setOnCancelButtonClickListener("取消", new ApplyPermissionDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(ApplyPermissionDialog dialog, String text) {
                        if (resultListener != null) {
                            if (isNeverShowTip) {
                                // Saves the checkbox under the permission name.
                                // toRequestPermission reads this key with a default of false, and
                                // true makes later denials return false without a dialog. The save
                                // only happens when a listener was supplied, because it sits
                                // inside the null check.
                                SharedPreferencesUtils.put(context, permission, dialog.getCheckBoxIsChecked());
                            }
                            // Cancel is the only dialog path that reports a result, and it always
                            // reports false.
                            resultListener.permissionCheckResult(false, requestCode);
                        }
                    }
                })
                .setOnOkButtonClickListener("去设置", new ApplyPermissionDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(ApplyPermissionDialog dialog, String text) {
                        if (isNeverShowTip) {
                            SharedPreferencesUtils.put(context, permission, dialog.getCheckBoxIsChecked());
                        }
                        // Opens the settings page without calling the listener, so the caller gets
                        // no result from this button.
                        PermissionUtil.toSettingPermission(context);
                    }
                })
                .show();
    }

    /**
     * An already granted permission produces permissionCheckResult(true) synchronously before this
     * method returns. Otherwise the answer arrives later from the request flow.
     */
    public static void checkAndRequestPermissions(final FragmentActivity context, final String permission,
                                                  final int requestCode,
                                                  final PermissionCheckResultListener resultListener,
                                                  final boolean isNeverShowTip) {
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            //没有获得权限,开始申请
            PermissionUtil.toRequestPermission(context, permission, requestCode
                    , resultListener
                    , isNeverShowTip
            );
        } else {
            //获得权限
            if (resultListener != null) {
                resultListener.permissionCheckResult(true, requestCode);
            }
        }
    }

    public static void toSettingPermission(Activity context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI is "package:" plus the running app's package name, which makes the details
        // screen open for this app.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Looks up the application's label resource id and resolves it to a string. Any exception is
     * printed and turns into a null return, for example Resources.NotFoundException when labelRes
     * is 0.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The RxPermissions request emits one Boolean once the user answers the system prompt, and
     * that value drives the branches below.
     */
    private static void toRequestPermission(final FragmentActivity context, final String permission,
                                            final int requestCode,
                                            final PermissionCheckResultListener resultListener,
                                            final boolean isNeverShowTip) {

        new RxPermissions(context)
                .request(permission)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            //没有同意
                            //之前是否勾选了不再提示
                            boolean isNeverShowRequestTip = (boolean) SharedPreferencesUtils.get(context, permission, false);
                            // A stored true means the user ticked the box earlier, so only a false
                            // result is sent and no dialog appears.
                            if (isNeverShowRequestTip) {
                                // 如果表明不在提示，提示权限，且,没有权限，返回失败
                                if (resultListener != null) {
                                    resultListener.permissionCheckResult(false, requestCode);
                                }
                            } else {
                                //表明之前没有勾选不在提示,所以弹窗提示前往设置
                                PermissionUtil.showDiolog(context, permission, requestCode
                                        , resultListener
                                        , isNeverShowTip
                                );
                            }
                        } else {
                            //同意
                            if (resultListener != null) {
                                // A grant reports true with the caller's requestCode.
                                resultListener.permissionCheckResult(true, requestCode);
                            }
                        }
                    }
                });
    }

    //自定义message请求权限
    public static void checkAndRequestPermissions(final FragmentActivity context, final String permission,
                                                  final int requestCode, String message,
                                                  final PermissionUtil.PermissionCheckResultListener resultListener,
                                                  final boolean isNeverShowTip) {


        // A null or empty message falls back to the plain overload, so no explanation dialog is
        // shown.
        if (message == null || message.length() <= 0) {
            checkAndRequestPermissions(context,
                    permission, requestCode,
                    resultListener,
                    isNeverShowTip
            );
            return;
        }

        // Only a missing permission gets the explanation dialog; an already granted one skips it.
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            //没有获得权限
            MessageDialog.show(context, context.getString(R.string.dialog_permission_name), message,
                    context.getString(R.string.dialog_permission_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports the click to the Tracker hook before the request starts.
                            Tracker.onClick(dialog, which);
                            // The request starts only after the user presses the dialog's single
                            // button, and setCanCancel(false) removes any other way to close it.
                            PermissionUtil.toRequestPermission(context, permission, requestCode,
                                    resultListener,
                                    isNeverShowTip);
                        }
                    })
                    .setCanCancel(false);
        } else {
            //获得权限
            if (resultListener != null) {
                // The result is reported synchronously, as in the plain overload.
                resultListener.permissionCheckResult(true, requestCode);
            }
        }
    }
}
