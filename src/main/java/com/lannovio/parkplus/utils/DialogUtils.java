/*
 * Builds and shows AlertDialogs with a message and either a positive and a negative button, or one
 * positive button whose cancel behaviour the caller chooses.
 */
package com.lannovio.parkplus.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs with one or two buttons.
 */
public class DialogUtils {

    /** 两个按钮：第一个为确认操作，第二个为取消 */
    public static void showDialog(Context ctx, String msg, DialogInterface.OnClickListener posListener,
                                  String posText, DialogInterface.OnClickListener negListener, String negText) {
        new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setPositiveButton(posText, posListener)
                .setNegativeButton(negText, negListener)
                .show();
    }

    /** 一个按钮的提示框 */
    public static void showEnsureDialog(Context ctx, String msg, String btnText,
                                        DialogInterface.OnClickListener listener, boolean cancelable) {
        // With cancelable false, neither the back key nor a tap outside closes the dialog, so only
        // the button dismisses it.
        new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setPositiveButton(btnText, listener)
                .setCancelable(cancelable)
                .show();
    }
}
