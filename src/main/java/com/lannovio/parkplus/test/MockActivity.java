/*
 * Screen that lets a tester switch two mock-data flags on and off, each kept as a boolean in
 * MockData's preference file. After layout and view lookup, process reads the saved flags into the
 * checkboxes and then attaches one listener per box that writes every change back. Turning the
 * car-certify box on also calls MockData.mockCarCertifyStatus.
 */
package com.lannovio.parkplus.test;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;

/**
 * 模拟数据
 */
public class MockActivity extends BaseActivity {
	private CheckBox mParkGetCb;
	private CheckBox mCarCertifyCb;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_mock);
	}

	@Override
	protected void initPageView() {
		mParkGetCb = (CheckBox) findViewById(R.id.mock_cb_park);
		mCarCertifyCb = (CheckBox) findViewById(R.id.mock_cb_certify);
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		// Initial states are set before the listeners exist, so restoring them does not fire
		// onCheckedChanged, rewrite the preferences or trigger the certify mock.
		initData();
		setListener();
	}

	private void initData(){
		mParkGetCb.setChecked(MockData.getBoolean(this, MockData.PARK_INFO));
		mCarCertifyCb.setChecked(MockData.getBoolean(this, MockData.CAR_CERTIFY));
	}

	private void setListener(){
		mParkGetCb.setOnCheckedChangeListener(new MyCheckChangeListener(MockData.PARK_INFO));
		mCarCertifyCb.setOnCheckedChangeListener(new MyCheckChangeListener(MockData.CAR_CERTIFY));
	}

	class MyCheckChangeListener implements CompoundButton.OnCheckedChangeListener{
		String prefKey;

		MyCheckChangeListener(String prefKey){
			this.prefKey = prefKey;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			MockData.saveBoolean(MockActivity.this, prefKey, isChecked);
			if (prefKey.equals(MockData.CAR_CERTIFY) && isChecked) {
				MockData.mockCarCertifyStatus(MockActivity.this);
			}
		}
	}
}
