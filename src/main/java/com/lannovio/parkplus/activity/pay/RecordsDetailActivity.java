/*
 * Shows one finished payment record from the launching intent's extras and hides the rows that do
 * not apply to its business code. initPageView binds the views and process reads the extras, so
 * process relies on the views already being bound. Each extra falls back to an empty string, and
 * an empty value leaves its label untouched.
 */
package com.lannovio.parkplus.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DateUtils;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.Utils;

public class RecordsDetailActivity extends BaseActivity {
	
	
	
	DebugTool DT = DebugTool.getLogger(RecordsDetailActivity.class);
	private TextView record_tv_type;
	private TextView record_tv_tradeno;
	private TextView record_tv_time;
	private TextView record_tv_plateno;
	private TextView record_tv_cardno;
	private TextView record_tv_amount;
	private TextView record_tv_parking;
	
	/**
	 * These rows are hidden per business code in process. Their labels are still filled whenever
	 * values exist, even when the row is hidden.
	 */
	private RelativeLayout record_rela_parking, record_rela_plateno, record_rela_cardno;
	
	private String type = "";
	private String trade_no = "";
	private String time = "";
	private String park_name = "";
	private String plate_no = "";
	private String card_no = "";
	private String total_fee = "";	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_records_detail);
	}

	@Override
	protected void initPageView() {
		record_rela_parking = (RelativeLayout) findViewById(R.id.record_rela_parking);
		record_rela_plateno = (RelativeLayout) findViewById(R.id.record_rela_plateno);
		record_rela_cardno = (RelativeLayout) findViewById(R.id.record_rela_cardno);
		
		record_tv_type = (TextView) findViewById(R.id.record_tv_type);
		record_tv_tradeno = (TextView) findViewById(R.id.record_tv_tradeno);
		record_tv_time = (TextView) findViewById(R.id.record_tv_time);
		record_tv_plateno = (TextView) findViewById(R.id.record_tv_plateno);
		record_tv_cardno = (TextView) findViewById(R.id.record_tv_cardno);
		record_tv_amount = (TextView) findViewById(R.id.record_tv_amount);
		record_tv_parking = (TextView) findViewById(R.id.record_tv_parking);

	}

	
	//传递交易明细参数(business_code,out_trade_no,time_create,park_name,plate_no,card_no,total_fee)
	//根据不同的businesscode显示不同信息
	@Override
	protected void process(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent != null){
			// Each missing extra becomes "", so the equals and isEmpty checks below never see
			// null. park_name is read a second time further down with the same result.
			type = intent.getExtras().getString("business_code")==null?"":intent.getExtras().getString("business_code");
			trade_no = intent.getExtras().getString("out_trade_no")==null?"":intent.getExtras().getString("out_trade_no");
			time = intent.getExtras().getString("time_create")==null?"":intent.getExtras().getString("time_create");
			park_name = intent.getExtras().getString("park_name")==null?"":intent.getExtras().getString("park_name");
			plate_no = intent.getExtras().getString("plate_no")==null?"":intent.getExtras().getString("plate_no");
			card_no = intent.getExtras().getString("card_no")==null?"":intent.getExtras().getString("card_no");
			total_fee = intent.getExtras().getString("total_fee")==null?"":intent.getExtras().getString("total_fee");
			park_name = intent.getExtras().getString("park_name")==null?"":intent.getExtras().getString("park_name");
			
		}
		if(!TextUtils.isEmpty(type)){
			// Code 6 hides the plate and card rows, 7 and 8 hide only the card row, and 9 and 10
			// hide the parking, plate and card rows. Any other non-empty code keeps every row
			// visible.
			if(type.equals("6")){
				record_rela_plateno.setVisibility(View.GONE);
				record_rela_cardno.setVisibility(View.GONE);
		    } else if(type.equals("8") || type.equals("7")){
				record_rela_cardno.setVisibility(View.GONE);
			} else if(type.equals("9")){
		    	record_rela_parking.setVisibility(View.GONE);
				record_rela_plateno.setVisibility(View.GONE);
				record_rela_cardno.setVisibility(View.GONE);
			}else if(type.equals("10")){
				record_rela_parking.setVisibility(View.GONE);
				record_rela_plateno.setVisibility(View.GONE);
				record_rela_cardno.setVisibility(View.GONE);
				
			}
			
			// The type text comes from business_map in the base class, keyed by the same code. An
			// empty code leaves both the label and every row untouched.
			record_tv_type.setText(business_map.get(type));
		}

		if (!TextUtils.isEmpty(trade_no)) {
			record_tv_tradeno.setText(trade_no);
		}
		if (!TextUtils.isEmpty(time)) {
			// time_create is passed as a string stamp to DateUtils.stampToYmdHms and shown in the
			// form that method returns.
			record_tv_time.setText(DateUtils.stampToYmdHms(time));
		}
		if (!TextUtils.isEmpty(plate_no)) {
			record_tv_plateno.setText(plate_no);   // 显示车牌号
		}
		if (!TextUtils.isEmpty(card_no)) {
			record_tv_cardno.setText(card_no);
		}
		if (!TextUtils.isEmpty(park_name)) {
			record_tv_parking.setText(park_name);
		}
		if (!TextUtils.isEmpty(total_fee)) {
			//金额已含"￥"时不再添加
			if(total_fee.contains("￥")){
				// A fee such as "￥12" already carries the sign and is only formatted. A fee such
				// as "12" gets the sign prepended in the else branch, so the sign never appears
				// twice.
				record_tv_amount.setText(Utils.amountFormat(total_fee));
				
			}else{
				record_tv_amount.setText("￥"+Utils.amountFormat(total_fee));
				
			}
		}

	}

}
