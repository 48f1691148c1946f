/*
 * Takes a top-up amount, lets the user confirm it in a password dialog, and then credits it
 * through TestData. The amount watcher enables Next only for a decimal value no greater than
 * 20000. Next stores the parsed amount in chargeAmount and shows PwdFragment, which reports back
 * through the OnPwdListener methods that this activity implements. onPwdOk waits 1500 ms behind a
 * progress dialog before charging and finishing.
 */
package com.lannovio.parkplus.test.useless;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.test.TestData;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.Utils;

public class ChargeActivity extends BaseActivity implements View.OnClickListener,PwdFragment.OnPwdListener {
    
    LinearLayout mCardLyt;
    TextView mCardView;
    EditText mAmountView;
    Button mNextBtn;
    /**
     * Carries the amount from the Next click to the delayed run in onPwdOk; it stays 0 until Next
     * is pressed.
     */
    private float chargeAmount = 0.0f;
    
    DebugTool DT = DebugTool.getLogger(ChargeActivity.class);

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_charge);
    }

    @Override
    protected void initPageView() {
        mCardView = (TextView) findViewById(R.id.charge_tv_card);
        mAmountView = (EditText) findViewById(R.id.charge_et_amount);
        mAmountView.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //s是改变后的字符
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s改变前的字符
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                amountTextChange(s);
            }
        });
        mNextBtn = (Button) findViewById(R.id.charge_btn_next);
        mNextBtn.setOnClickListener(this);
        mCardLyt = (LinearLayout) findViewById(R.id.charge_lyt_card);
        mCardLyt.setOnClickListener(this);
    }
    
    /**
     * Empty text, or text that Utils.isBigDecimal rejects, disables Next; otherwise the text is
     * parsed as a Float and compared with 20000. For example, "20000" enables the button, while
     * "20000.5" and "abc" disable it.
     */
    private void amountTextChange(Editable s) {
        String text = s.toString();
        DT.debug("amountTextChange :" + text);
        if(TextUtils.isEmpty(text)) {
            mNextBtn.setEnabled(false);
        }else if(Utils.isBigDecimal(text)){
            Float f = Float.valueOf(text);
            if(f <= 20000) {
                mNextBtn.setEnabled(true);
            }else {
                mNextBtn.setEnabled(false);
            }
        }else {
            mNextBtn.setEnabled(false);
        }
    }


    @Override
    protected void process(Bundle savedInstanceState) {
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
    }

    @Override
    public void onClick(View v) {
        if(v == mNextBtn) {
            String amount = mAmountView.getText().toString();
            chargeAmount = Float.valueOf(amount);
            // Opens the password dialog with the title text and the raw amount text, and shows it
            // under the tag "pwd" through a new transaction.
            PwdFragment fragment = PwdFragment.newInstance("充值",
                    amount, false);
            fragment.show(getSupportFragmentManager()
                    .beginTransaction(), "pwd");
        }else if(v == mCardLyt) {
            
        }
    }

    
    
    @Override
    public void onPwdOk(String pwd, int payType) {
        final ProgressDialog pbar = new ProgressDialog(this);
        pbar.setMessage("正在充值");
        pbar.show();
        // Runs on the main thread 1500 ms later. It credits chargeAmount via
        // TestData.chargePocketMoney with this activity as context, makes Next clickable,
        // dismisses the progress dialog and finishes.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                TestData.chargePocketMoney(ChargeActivity.this, chargeAmount);
                mNextBtn.setClickable(true);
                pbar.dismiss();
                finish();
            }
        }, 1500);
        
    }

    
    
    @Override
    public void onPwdCancel() {
    }
    
    
    
}
