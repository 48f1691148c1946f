/*
 * Runs a settings screen whose password and log-out rows show only while the user is logged in.
 * showIsSetpwd runs from process and again on every onResume, so a password set or a login change
 * made on another screen shows on return. Clicks open a log-out confirmation, About, a help page
 * in WebViewActivity, or ResetPwdActivity for setting a password.
 */
package com.lannovio.parkplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.users.ResetPwdActivity;
import com.lannovio.parkplus.activity.users.VerifyActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DialogUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout setting_lyt_exit, setting_lyt_help, setting_lyt_logpwd;
	private RelativeLayout mAboutLyt;
	private TextView setting_tv_logpwd;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_settings);

	}

	@Override
	protected void initPageView() {
		setting_lyt_exit = (RelativeLayout) findViewById(R.id.setting_lyt_exit);
		setting_lyt_exit.setOnClickListener(this);

		setting_lyt_logpwd = (RelativeLayout) findViewById(R.id.setting_lyt_logpwd);
		setting_lyt_logpwd.setOnClickListener(this);

		setting_tv_logpwd = (TextView) findViewById(R.id.setting_tv_logpwd);

		setting_lyt_help = (RelativeLayout) findViewById(R.id.setting_lyt_help);
		setting_lyt_help.setOnClickListener(this);

		mAboutLyt = (RelativeLayout) findViewById(R.id.setting_lyt_about);
		mAboutLyt.setOnClickListener(this);
		mAboutLyt.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so the view's default handling
				// goes on.
				return false;
			}
		});
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		showIsSetpwd();
	}

	@Override
	public void onClick(View v) {
		if (v == setting_lyt_exit) {
			// The first listener, paired with the log-out label, closes the dialog and then calls
			// logout; the second, paired with the cancel label, only closes it.
			DialogUtils.showDialog(this, "退出后将无法实时查看停车计费", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					logout(SettingsActivity.this);

				}

			}, "退出登录", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			}, "取消");

		} else if (v == mAboutLyt) {
			startTo(this, AboutActivity.class);
		}
		else if (v == setting_lyt_help) {
			Intent intent = new Intent(this, WebViewActivity.class);
			Log.i("help_url", "parrot/protocol/parkplus/help");
			intent.putExtra(WebViewActivity.ARG_URL,
					Constans.serverUrl + "parrot/protocol/parkplus/help");
			intent.putExtra(WebViewActivity.ARG_TITLE, "帮助与反馈");
			startActivity(intent);
		} else if (v == setting_lyt_logpwd) {
			// The row is also hidden when logged out, and showIsSetpwd disables it once a password
			// is set, so this opens only for a logged-in user without a password.
			if (LoginState.isLogin(this)) {
				Intent intent = new Intent(this, ResetPwdActivity.class);
				// The key is a plain string, so renaming it needs the same change where
				// ResetPwdActivity reads it.
				intent.putExtra("type", VerifyActivity.TYPE_SET_PWD);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the login state whenever the screen comes back to the front.
		showIsSetpwd();
	}

	private void showIsSetpwd() {
		if (LoginState.isLogin(this)) {
			setting_lyt_logpwd.setVisibility(View.VISIBLE);
			setting_lyt_exit.setVisibility(View.VISIBLE);
			// A null login user counts as having no password, which shows "未设置" and keeps the row
			// enabled.
			if (LoginState.getLoginUser(SettingsActivity.this) != null
					&& LoginState.getLoginUser(SettingsActivity.this)
							.isPassword()) {
				setting_tv_logpwd.setText("已设置");
				setting_lyt_logpwd.setEnabled(false);
			} else {
				setting_tv_logpwd.setText("未设置");
				setting_lyt_logpwd.setEnabled(true);
			}
		} else {
			setting_lyt_logpwd.setVisibility(View.GONE);
			setting_lyt_exit.setVisibility(View.GONE);
		}

	}

}
