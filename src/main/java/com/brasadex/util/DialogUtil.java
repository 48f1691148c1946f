/*
 * Builds and shows modal prompts through the app's AlertDialog builder: a plain notice, a
 * forgot-password prompt, an add-bank-card prompt and an unbind confirmation. The first three keep
 * their latest dialog in a static field and cancel it if it is still showing before building a new
 * one, so repeated calls replace that kind of prompt rather than stack it. The unbind confirmation
 * keeps no reference. Each caller-supplied message is wrapped in newlines to pad it vertically.
 */
package com.brasadex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.brasadex.pay.AddBankCardActivity;
import com.brasadex.pay.ForgetTradePassWordActivity;
import com.brasadex.view.AlertDialog;

public class DialogUtil {

	/**
	 * Holds the last dialog from showDialogOK, and through it that dialog's Context, until the
	 * next call replaces it.
	 */
	private static AlertDialog dialogOk;
	private static AlertDialog forgetPwdDialog;
	private static AlertDialog addBankCard;
	
	
	/**
	 * 只有确认按钮的提示框
	 * @param context
	 * @param msg 可以自定义文字信息
	 * @param title 未使用
	 */
	public static AlertDialog showDialogOK(final Context context,
			final String msg, String title) {
		// Cancel only a still-visible earlier notice; a dismissed one is simply overwritten on the
		// next line.
		if (dialogOk != null && dialogOk.isShowing()) {
			dialogOk.cancel();
		}
		dialogOk = new AlertDialog(context).builder().setMsg("\n" + msg + "\n")
				.setPositiveButton("确认", new OnClickListener() {
					// The confirm button adds no action of its own.
					@Override
					public void onClick(View v) {
					}
				});
		dialogOk.show();
		return dialogOk;
	}

	/**
	 * 忘记密码
	 * @param context
	 * @param msg 提示信息
	 * @param l 重试按钮的点击事件
	 */
	public static AlertDialog showForgetPwdDialog(final Context context,
			final String msg, final OnClickListener l) {
		if (forgetPwdDialog != null && forgetPwdDialog.isShowing()) {
			forgetPwdDialog.cancel();
		}
		forgetPwdDialog = new AlertDialog(context).builder()
				.setMsg("\n" + msg + "\n")
				.setPositiveButton("忘记密码", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the forgot-trade-password screen from the given context; the retry
						// button instead runs the caller's listener l.
						Intent intent = new Intent();
						intent.setClass(context,
								ForgetTradePassWordActivity.class);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("重试", l);
		forgetPwdDialog.show();
		return forgetPwdDialog;

	}

	/**
	 * 添加银行卡提示框
	 * @param context
	 * @param msg 不同情况下的提示信息
	 * @param step 传给添加银行卡页面的步骤
	 */
	public static AlertDialog showAddBankCard(final Activity context,
			final String msg, final int step) {
		if (addBankCard != null && addBankCard.isShowing()) {
			addBankCard.cancel();
		}
		addBankCard = new AlertDialog(context).builder()
				.setMsg("\n" + msg + "\n")
				.setPositiveButton("去添加", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, AddBankCardActivity.class);
						intent.putExtra("step", step);
						// Passes step in the "step" extra with request code 1, so the calling
						// Activity's onActivityResult sees the outcome under that code; this call
						// is why the parameter is an Activity rather than a Context.
						context.startActivityForResult(intent, 1);
					}
				})
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		addBankCard.show();
		return addBankCard;
	}
	
	/**
	 * @param context
	 * @param l 确认解绑的点击事件
	 */
	public static AlertDialog showReleaseBankCard(final Context context,
			final OnClickListener l) {
		// Built fresh on each call with no static field, so an earlier confirmation is not
		// cancelled; confirming runs l.
		AlertDialog dialog = new AlertDialog(context)
		.builder()
		.setMsg("\n确认要解绑这张银行卡？\n")
		.setPositiveButton("确定", l)
		.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
		return dialog;
	}
}
