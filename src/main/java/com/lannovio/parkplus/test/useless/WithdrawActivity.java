/*
 * Lets the user withdraw from the pocket balance held by TestData. Typing an amount enables the
 * next button only when Utils.isBigDecimal accepts the text. The draw-all link fills in the whole
 * balance, and onResume refreshes the balance label. Next checks the amount against the balance
 * and opens PwdFragment with the pay-type row hidden. onPwdOk waits one second behind a progress
 * dialog, debits TestData and finishes. onActivityResult copies a card name returned under the
 * "card" key into the card label.
 */
package com.lannovio.parkplus.test.useless;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.test.TestData;
import com.lannovio.parkplus.test.useless.PwdFragment.OnPwdListener;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.Utils;

import java.text.DecimalFormat;

public class WithdrawActivity extends BaseActivity implements OnClickListener,OnPwdListener {
	DebugTool DT = DebugTool.getLogger(WithdrawActivity.class);
	final int REQUEST_CODE = 123;

	TextView mCardView;
	EditText mAmountEt;
	TextView mDrawAllView;
	TextView mBalanceView;
	Button mNextBtn;
	
	/**
	 * Set in onWithdraw and read later by the delayed runnable in onPwdOk, so the amount debited
	 * is the one checked against the balance.
	 */
	private float withdrawAmount;
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_withdraw);
	}

	@Override
	protected void initPageView() {
		mCardView = (TextView) findViewById(R.id.withdraw_tv_card);
		mCardView.setOnClickListener(this);
		mNextBtn = (Button) findViewById(R.id.withdraw_btn_next);
		mNextBtn.setOnClickListener(this);
		
		mAmountEt = (EditText)findViewById(R.id.withdraw_et_amount);
	    mAmountEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {						
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				amountTextChange(s);				
			}
		});
	    
	    mBalanceView = (TextView) findViewById(R.id.withdraw_tv_balance);
	    mDrawAllView = (TextView)findViewById(R.id.withdraw_tv_drawall);
	    mDrawAllView.setOnClickListener(this);
		
	}

	/**
	 * Runs after every edit, including the setText from the draw-all link; empty text and text
	 * that Utils.isBigDecimal rejects both disable the next button.
	 */
	private void amountTextChange(Editable s){
		String amount = s.toString();
	  	DT.debug("amountTextChange :" + amount);
	  	if(TextUtils.isEmpty(amount)){
	  		mNextBtn.setEnabled(false);
	  		return;
	  	}
	  	if(Utils.isBigDecimal(amount)){
	  		mNextBtn.setEnabled(true);
	  	}
	  	else{
			mNextBtn.setEnabled(false); 
	  	}
	}
	
	@Override
	protected void process(Bundle savedInstanceState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更新余额
		long money = TestData.getPocketMoney(this);
		DecimalFormat dfStat = new DecimalFormat();
		dfStat.applyPattern("0.00");
		mBalanceView.setText("零钱余额：" + dfStat.format(money) + " ");
		
	}

	@Override
	public void onClick(View v) {
		if (v == mCardView) {
		}
		else if (v == mNextBtn) {
			onWithdraw();
		}
		else if(v == mDrawAllView){
			// setText fires afterTextChanged, so the next button's state follows the filled-in
			// value.
			long money = TestData.getPocketMoney(this);
			mAmountEt.setText(String.valueOf(money)); 
		}
	}

	private void onWithdraw(){
		String amount = mAmountEt.getText().toString();
	  	DT.debug("amountTextChange :" + amount);
	  	if(TextUtils.isEmpty(amount)){
	  		return;
	  	}
	  	if(Utils.isBigDecimal(amount)){
	  		withdrawAmount = Float.valueOf(amount);
	  		// The float amount is compared with the long balance after widening: 12.5 against a
	  		// balance of 12 fails and shows the insufficient-balance toast, while 12 against 12
	  		// passes.
	  		long curMoney = TestData.getPocketMoney(this);
	  		// 判断金额是否够
	  		if(withdrawAmount <= curMoney){
	  			// 输入密码
	  			PwdFragment mFm = PwdFragment.newInstance("提现",String.valueOf(withdrawAmount),false);
	  		   	// Passing false hides the pay-type row, so the dialog shows only the title, the
	  		   	// amount and the password grid.
	  		   	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	  			mFm.show(ft, "pwd");
	  		}
	  		else{
	  			Toast.makeText(this, "零钱余额不足",Toast.LENGTH_SHORT).show();
	  		}

	  	}
	}

	public void onPwdOk(String pwd, int payType){
		// 提交提现
		final ProgressDialog pbar = new ProgressDialog(this);
		pbar.setMessage("正在提交");
		pbar.show();
	    // The Handler is bound to the main thread's looper, so the runnable runs on the main
	    // thread after 1000 ms and can update views and finish the activity.
	    Handler handler = new Handler();  
	    handler.postDelayed(new Runnable() {  
	        public void run() {  
	  		  DT.debug("withdrawAmount:" + withdrawAmount);
			  // The activity finishes whether status is true or false; status is only logged.
			  boolean status = TestData.withdrawPocketMoney(WithdrawActivity.this,withdrawAmount);
			  DT.debug("status:" + status);  
			  mNextBtn.setClickable(true);
			  pbar.dismiss();
		      WithdrawActivity.this.finish();
	        }  
	    }, 1 * 1000);  
	    
	}
	
	public void onPwdCancel(){}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The key "card" matches the extra that WithdrawCardsActivity sets before finishing; an
		// empty name leaves the label unchanged.
		if(requestCode == REQUEST_CODE){
			if(data != null){
				
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String cardName = data.getStringExtra("card");
					if(!TextUtils.isEmpty(cardName)){
						mCardView.setText(cardName);
					}						
				}	

			}
				
		}
	}

}
