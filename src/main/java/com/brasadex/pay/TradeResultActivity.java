/*
 * Shows the outcome of a recharge or a withdrawal, built entirely from the launching intent's
 * extras. isFromRecharge picks the title and branch, transStat picks the icon and whether the
 * detail block (amount, card type, bank) is visible, and respMsg supplies the message. The OK
 * button simply finishes the activity.
 */
package com.brasadex.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.util.ResUtil;

import framework.app.BaseActivity;

public class TradeResultActivity extends BaseActivity{

	private Button ok;
	private TextView title;
	private ImageView icon;
	private TextView message;
	private LinearLayout resultDetailLayout;
	private TextView lable;
	private TextView cardTypeDesc;
	private TextView bankMess;
	private TextView transAmt;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		
		int resid = ResUtil.getLayoutID(this, "brasadex_activity_trade_result");
		setContentView(resid);
		ok = (Button) findViewById(ResUtil.getWidgetID(this, "ok"));
		title = (TextView) findViewById(ResUtil.getWidgetID(this, "title"));
		icon = (ImageView) findViewById(ResUtil.getWidgetID(this, "result_icon"));
		message = (TextView) findViewById(ResUtil.getWidgetID(this, "result_message"));
		resultDetailLayout = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "result_detail"));
		lable = (TextView) findViewById(ResUtil.getWidgetID(this, "lable"));
		cardTypeDesc = (TextView) findViewById(ResUtil.getWidgetID(this, "cardTypeDesc"));
		bankMess = (TextView) findViewById(ResUtil.getWidgetID(this, "bankMess"));
		transAmt = (TextView) findViewById(ResUtil.getWidgetID(this, "transAmt"));
		
		// A missing isFromRecharge extra defaults to false, so such a launch is rendered as a
		// withdrawal.
		if(getIntent()!=null && getIntent().getBooleanExtra("isFromRecharge", false)){
			title.setText("充值详情");
			// For a recharge, "S" shows the details with the success icon, and "P" hides them with
			// the processing icon. Any other value, including a missing one, hides them and shows
			// the fail icon.
			if("S".equals(getIntent().getStringExtra("transStat"))){
				lable.setText("充值金额");
				message.setText(getIntent().getStringExtra("respMsg"));
				// The amount is shown as given after a yuan sign: "100.00" becomes "¥100.00", and
				// a missing extra prints "¥null".
				transAmt.setText("¥"+getIntent().getStringExtra("transAmt"));
				cardTypeDesc.setText(getIntent().getStringExtra("cardTypeDescStr"));
				// bankName "X" with cardId4Str "1234" yields "X 尾号 1234".
				bankMess.setText(getIntent().getStringExtra("bankName")+" 尾号 "+getIntent().getStringExtra("cardId4Str"));
				icon.setBackground(ResUtil.getDrawable(this, "brasadex_success"));
				resultDetailLayout.setVisibility(View.VISIBLE);
			}else if("P".equals(getIntent().getStringExtra("transStat"))){
				message.setText(getIntent().getStringExtra("respMsg"));
				resultDetailLayout.setVisibility(View.GONE);
				icon.setBackground(ResUtil.getDrawable(this, "brasadex_processing"));
			}else{
				message.setText(getIntent().getStringExtra("respMsg"));
				resultDetailLayout.setVisibility(View.GONE);
				icon.setBackground(ResUtil.getDrawable(this, "brasadex_fail"));
			}
		}else{
			title.setText("提现详情");
			// For a withdrawal, "S" and "P" render identically, both with the submitted icon and
			// the detail block; any other status sets none of the message, icon or detail fields,
			// leaving the layout's own defaults.
			if("S".equals(getIntent().getStringExtra("transStat"))){
				lable.setText("提现金额");
				message.setText(getIntent().getStringExtra("respMsg"));
				transAmt.setText("¥"+getIntent().getStringExtra("transAmt"));
				cardTypeDesc.setText(getIntent().getStringExtra("cardTypeDescStr"));
				bankMess.setText(getIntent().getStringExtra("bankName")+" 尾号 "+getIntent().getStringExtra("cardId4Str"));
				icon.setBackground(ResUtil.getDrawable(this, "brasadex_submited"));
				
				resultDetailLayout.setVisibility(View.VISIBLE);
			} else if("P".equals(getIntent().getStringExtra("transStat"))){
				lable.setText("提现金额");
				message.setText(getIntent().getStringExtra("respMsg"));
				transAmt.setText("¥"+getIntent().getStringExtra("transAmt"));
				cardTypeDesc.setText(getIntent().getStringExtra("cardTypeDescStr"));
				bankMess.setText(getIntent().getStringExtra("bankName")+" 尾号 "+getIntent().getStringExtra("cardId4Str"));
				icon.setBackground(ResUtil.getDrawable(this, "brasadex_submited"));
				
				resultDetailLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Closing returns to the previous screen without setting a result.
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
