/*
 * Shows a confirmation screen whose single next button closes the activity; the BaseActivity hooks
 * load the layout and wire the button, and process does nothing.
 */
package com.lannovio.parkplus.test.useless;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;

public class RealNameSuccessActivity extends BaseActivity implements
		OnClickListener {
	DebugTool DT = DebugTool.getLogger(RealNameSuccessActivity.class);

	private Button mNextBtn;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_realname_success);
	}

	@Override
	protected void initPageView() {
		mNextBtn = (Button)findViewById(R.id.real_btn_next);
		mNextBtn.setOnClickListener(this);
	}

	@Override
	protected void process(Bundle savedInstanceState) {

	}

	/**
	 * Finishing returns to whichever activity launched this one.
	 */
	public void onClick(View v) {
		if (v == mNextBtn) {
			finish();
		}

	}

}
