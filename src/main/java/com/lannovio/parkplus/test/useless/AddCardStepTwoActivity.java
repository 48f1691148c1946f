/*
 * Lets the user confirm a card type and enter a mobile number, and keeps the Next button enabled
 * only while both fields hold text. The type field is filled in process(), and the watchers on
 * both fields call textChange on every edit. Pressing Next runs submit(), which checks only the
 * mobile format. It then shows a progress dialog and, 1500 ms later, sets RESULT_OK and finishes.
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
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.Utils;

public class AddCardStepTwoActivity extends BaseActivity implements View.OnClickListener{

    private Button mNextBtn;
    private EditText mBankTypeView;
    private EditText mMobileView;
    DebugTool DT = DebugTool.getLogger(AddCardStepTwoActivity.class);
    
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_add_card_step_two);
    }
    
    @Override
    protected void initPageView() {
        mBankTypeView = (EditText) findViewById(R.id.bankcard_et_type);
        mBankTypeView.addTextChangedListener(new MyTextWatcher());
        mMobileView = (EditText) findViewById(R.id.bankcard_et_mobile);
        mMobileView.addTextChangedListener(new MyTextWatcher());
        mNextBtn = (Button) findViewById(R.id.addcard_btn_next);
        mNextBtn.setOnClickListener(this);
    }
    
    /**
     * Applies the same emptiness rule as the step-one screen, but over two fields; the null guard
     * skips the check until both fields have been looked up.
     */
    private void textChange() {
        if(mBankTypeView == null || mMobileView == null) {
            return;
        }
        String type = mBankTypeView.getText().toString();
        String mobile = mMobileView.getText().toString();
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(mobile)){
            mNextBtn.setEnabled(false);
        }else {
            mNextBtn.setEnabled(true);
        }
    }

    class MyTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            textChange();
        }
        
    }
    
    /**
     * The setText here triggers the type field's watcher, so textChange runs once with the filled
     * type. This needs initPageView to have run first, because mBankTypeView is dereferenced.
     */
    @Override
    protected void process(Bundle savedInstanceState) {
        mBankTypeView.setText("中国建设银行  存储卡");
    }

    @Override
    public void onClick(View v) {
        if(v == mNextBtn) {
            submit();
        }
    }

    private void submit() {
        String mobile = mMobileView.getText().toString();
        if(!Utils.isMobileNO(mobile)) {
            Toast.makeText(this, "手机格式不对", Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog pbar = new ProgressDialog(this);
        pbar.setMessage("正在绑定");
        pbar.show();
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(AddCardStepTwoActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                pbar.dismiss();
                // Setting RESULT_OK before finish delivers it to a caller that started this screen
                // with startActivityForResult.
                setResult(RESULT_OK);
                finish();
            }
        }, 1500);
        
    }
    
}
