/*
 * Edits the user's address. The field is prefilled from LoginState with the keyboard open, and the
 * save menu item posts the text to the update API. Only a reply with business code "0" updates the
 * stored address and finishes the screen with RESULT_OK and the new address under the "address"
 * extra. Any other reply leaves the screen open with the text as typed.
 */
package com.lannovio.parkplus.activity.users;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.GetJsonParam;
import com.lannovio.parkplus.nethelper.ICallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.nethelper.MyResponse;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

/**
 * 修改地址的页面
 */
public class ModifyAddressActivity extends BaseActivity {
	DebugTool DT = DebugTool.getLogger(LoginActivity.class);
	private EditText edit_address;
	/**
	 * Each save replaces it, so it always points to the latest request.
	 */
	private MyHttpRequest request = null;

	@Override
	protected void loadLayout() {
		// 设置总布局
		this.setContentView(R.layout.activity_modify_address);
	}

	@Override
	protected void initPageView() {
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consumes Enter key events so the field's default Enter handling does not run;
				// editor actions that arrive without a key event return false and get the default
				// handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				} else
					return false;
			}
		});
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		edit_address.setText(LoginState.getLoginUser(this).getAddress());
		openKeyboard(edit_address);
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
			requestUpdateAddress();
			closeKeyBoard();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings("unchecked")
	private void requestUpdateAddress() {
		// Each save builds a new request; nothing here stops a second tap from sending a second
		// update.
		request = new MyHttpRequest(this);
		final String address = edit_address.getText().toString();
		request.setMap(MyParamsSet.updateParams(
				GetJsonParam.getJsonUpdateAddress(address), this));
		// Passes null as the response class and uses an ICallBack of MyResponse, so the callback
		// gets the raw response and checks its business code itself.
		request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_update), null,
				new ICallBack<MyResponse>() {
					@Override
					public void onSuccess(MyResponse data) {
						Log.i("onSuccess", "onSuccess");
						// Every answer comes here; one with an error code is a failure.
						if (!"0".equals(data.getBiz_result_code())) {
							return;
						}
						// The text sent is the one saved locally and returned, whatever the
						// field holds when the reply arrives.
						LoginState.updateAddress(ModifyAddressActivity.this, address);
						Intent intent = new Intent();
						intent.putExtra("address", address);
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
