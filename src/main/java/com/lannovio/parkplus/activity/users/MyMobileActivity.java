/*
 * Shows the my-mobile screen and registers itself as the click listener of its modify-mobile
 * button; process does no setup.
 */
package com.lannovio.parkplus.activity.users;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;

/**
 * 我的手机
 */

public class MyMobileActivity extends BaseActivity implements View.OnClickListener {
	DebugTool DT = DebugTool.getLogger(LoginActivity.class);
	private Button btn_modify_mobile_no;

	@Override
	protected void loadLayout() {
		// 设置总布局
		this.setContentView(R.layout.activity_my_mobile);
	}

	@Override
	protected void initPageView() {
		btn_modify_mobile_no = (Button) findViewById(R.id.btn_modify_mobile_no);
		btn_modify_mobile_no.setOnClickListener(this);
	}

	@Override
	protected void process(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the button found in initPageView.
		if (v == btn_modify_mobile_no) {
			
		}
	}
}
