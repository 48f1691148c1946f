/*
 * Edits the nickname. process turns on the action-bar up button, fills the field from LoginState
 * and opens the keyboard, and the save menu item posts the text to the update API. On success the
 * nickname is stored in LoginState and returned under the "nickname" extra with RESULT_OK before
 * the screen finishes; onFailed leaves the screen open.
 */
package com.lannovio.parkplus.activity.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.GetJsonParam;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

public class ModifyNicknameActivity extends BaseActivity {
	DebugTool DT = DebugTool.getLogger(LoginActivity.class);
	private EditText edit_nickname;
	private MyHttpRequest request = null;

	@Override
	protected void loadLayout() {
		// 设置总布局
		this.setContentView(R.layout.activity_modify_nickname);
	}

	@Override
	protected void initPageView() {
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		edit_nickname.setText(LoginState.getLoginUser(this).getNickname());
		openKeyboard(edit_nickname);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			// 提交修改并关闭键盘
			requestUpdateNickname();
			closeKeyBoard();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings("unchecked")
	private void requestUpdateNickname() {
		// Typed as Void with Void.class, so onSuccess carries no data and the call itself is the
		// signal of success.
		request = new MyHttpRequest<Void>(this);
		request.setMap(MyParamsSet.updateParams(
				GetJsonParam.getJsonUpdateNickname(edit_nickname.getText().toString()), this));
		request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_update), Void.class,
				new MyCallBack<Void>() {
					@Override
					public void onSuccess(Void data, String message) {
						// The stored and returned nickname are read from the field when the reply
						// arrives, so both carry whatever the field holds at that moment, not the
						// text captured when the request was sent.
						LoginState.updateNickname(ModifyNicknameActivity.this, edit_nickname.getText().toString());
						Intent intent = new Intent();
						intent.putExtra("nickname", edit_nickname.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailed(String code, String message) {

					}

					@Override
					public void onFinish() {

					}
				});
	}
}
