package com.lannovio.parkplus.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Misc helpers: amounts, input checks, dialling, version.
 */
public class Utils {

    /** true while the CALL_PHONE request (code 0) is waiting for its result */
    private static boolean callPermissionPending = false;

    /** 金额保留两位小数，无法解析时原样返回 */
    public static String amountFormat(String amount) {
        if (amount == null) {
            return "";
        }
        try {
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * Dials a bare number or a "tel:" URL. Without the CALL_PHONE permission it asks for it with
     * request code 0 (the callers dial again from onRequestPermissionsResult); if it is still
     * missing then, nothing is dialled.
     */
    public static void callPhone(Activity activity, String number) {
        String tel = number.startsWith("tel:") ? number : "tel:" + number;
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            callPermissionPending = false;
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(tel)));
        } else if (!callPermissionPending) {
            callPermissionPending = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 0);
        } else {
            callPermissionPending = false;
        }
    }

    public static String getVersion(Context ctx) {
        return DeviceUtils.getVersion(ctx);
    }

    /** 单个字母 A-Z（不分大小写） */
    public static boolean isAZ(String s) {
        return s != null && s.matches("[A-Za-z]");
    }

    /** 纯数字 */
    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    /** 数字金额，可被 Float.valueOf 解析 */
    public static boolean isBigDecimal(String s) {
        return s != null && s.matches("\\d+(\\.\\d*)?|\\.\\d+");
    }

    /** 手机号：1 开头、第二位 3-9 的 11 位数字 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** 银行卡号：16-19 位数字，Luhn 校验 */
    public static boolean isBankCard(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = cardNo.length() - 1; i >= 0; i--) {
            int d = cardNo.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** 只有一个确定按钮、不能取消的提示框 */
    public static void showDialogNoClick(Context ctx, String msg, DialogInterface.OnClickListener listener) {
        DialogUtils.showEnsureDialog(ctx, msg, "确定", listener, false);
    }
}
