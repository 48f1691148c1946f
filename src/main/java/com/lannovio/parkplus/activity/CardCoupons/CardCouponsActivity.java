/*
 * Shows a menu of four card and coupon rows and sends taps on them to one click handler; the
 * monthly-card row opens MonthCardListActivity. initPageView needs loadLayout to have set the
 * content view first, because findViewById looks the rows up in that layout.
 */
package com.lannovio.parkplus.activity.CardCoupons;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;

public class CardCouponsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rela_month_card, rela_oil_card, rela_electric_card, rela_coupon;
	DebugTool DT = DebugTool.getLogger(CardCouponsActivity.class);
	
	@Override
	protected void loadLayout() {
		// Turns on the action bar's up arrow before the layout is set.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_card_coupons);
	}

	@Override
	protected void initPageView() {
		rela_month_card = (RelativeLayout) findViewById(R.id.rela_month_card);
		rela_month_card.setOnClickListener(this);
		rela_oil_card = (RelativeLayout) findViewById(R.id.rela_oil_card);
		rela_oil_card.setOnClickListener(this);
		rela_electric_card = (RelativeLayout) findViewById(R.id.rela_electric_card);
		rela_electric_card.setOnClickListener(this);
		rela_coupon = (RelativeLayout) findViewById(R.id.rela_coupon);
		rela_coupon.setOnClickListener(this);
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		
	}

	@Override
	public void onClick(View v) {
		// Compares by reference against the row views stored in initPageView, so only those exact
		// views match.
		if (v == rela_month_card) {
			startTo(this, MonthCardListActivity.class);
		} else if (v == rela_oil_card) {
			
		} else if (v == rela_electric_card) {
			
		} else if (v == rela_coupon) {
			
		}
	}
}
