/*
 * Collects a name, ID card number, bank card number, card type and mobile number, and enables the
 * Next button only while all five fields hold text. Every field has a watcher that calls
 * textChange after each edit, and the card number watcher also fills the card type once the number
 * reaches 16 characters. Pressing Next runs next(), which checks the fields in order and stops at
 * the first failure with a toast. When all checks pass it shows a progress dialog and finishes the
 * screen 1500 ms later.
 */
package com.lannovio.parkplus.test.useless;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class AddCardStepOneActivity extends BaseActivity implements View.OnClickListener{
    
    private Button mNextBtn;
    private EditText mCardView;
    private EditText mIdView;
    private EditText mNameView;
    private EditText mBankTypeView;
    private EditText mMobileView;

    /**
     * Request code matched in onActivityResult; a result that arrives under this code with
     * RESULT_OK also closes this screen.
     */
    public static final int REQUEST_CODE = 147;
    
    DebugTool DT = DebugTool.getLogger(AddCardStepOneActivity.class);
    
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_add_card_step_one);
    }

    @Override
    protected void initPageView() {
        // The card number field gets its own watcher so that it can fill the card type; the other
        // four fields each get a plain MyTextWatcher.
        mNameView = (EditText) findViewById(R.id.card_et_name);
        mNameView.addTextChangedListener(new MyTextWatcher());
        mIdView = (EditText) findViewById(R.id.card_et_id_card);
        mIdView.addTextChangedListener(new MyTextWatcher());
        mCardView = (EditText) findViewById(R.id.card_et_bank_number);
        mCardView.addTextChangedListener(new MyCardNumberTextWatcher());
        mBankTypeView = (EditText) findViewById(R.id.bankcard_et_type);
        mBankTypeView.addTextChangedListener(new MyTextWatcher());
        mMobileView = (EditText) findViewById(R.id.bankcard_et_mobile);
        mMobileView.addTextChangedListener(new MyTextWatcher());
        mNextBtn = (Button) findViewById(R.id.addcard_btn_next);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    protected void process(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        if(v == mNextBtn) {
            next();
        }
    }

    
    private void textChange() {
        // Returns without touching the button while any field reference is still unset, so a
        // watcher that fires before initPageView has looked up every field cannot dereference
        // null.
        if(mNameView == null || mIdView == null || mCardView == null || mBankTypeView == null || mMobileView == null) {
            return;
        }
        String name = mNameView.getText().toString();
        String id = mIdView.getText().toString();
        String card = mCardView.getText().toString();
        String type = mBankTypeView.getText().toString();
        String mobile = mMobileView.getText().toString();
        // Only emptiness is tested here, and formats are checked later in next(), so a one-digit
        // mobile number still enables the button.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(id) || TextUtils.isEmpty(card) || TextUtils.isEmpty(type) || TextUtils.isEmpty(mobile)){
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
    
    class MyCardNumberTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        /**
         * Calls textChange first, then sets the card type when the length is exactly 16. That
         * setText fires the type field's own watcher, so the button state is recomputed with the
         * new type. Typing a 17th digit leaves the type in place, and deleting back to 16 digits
         * writes it again over any user edit.
         */
        @Override
        public void afterTextChanged(Editable s) {
            textChange();
            if(s.length() == 16) {
                mBankTypeView.setText("建设银行  存储卡");
            }
        }
        
    }

    /**
     * Checks run in this order: name, ID, card number presence, card number format via
     * Utils.isBankCard, card type, then mobile format via Utils.isMobileNO. Each failure shows its
     * own toast and returns, so only the first problem is reported.
     */
    private void next() {
        String name = mNameView.getText().toString();
        if(TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String id = mIdView.getText().toString();
        if(TextUtils.isEmpty(id)) {
            Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }
        String bankNumber = mCardView.getText().toString();
        if(TextUtils.isEmpty(bankNumber)) {
            Toast.makeText(this, "请输入银行卡号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!Utils.isBankCard(bankNumber)) {
            Toast.makeText(this, "银行卡号格式不对", Toast.LENGTH_SHORT).show();
            return;
        }
        String cardType = mBankTypeView.getText().toString();
        if(TextUtils.isEmpty(cardType)) {
            Toast.makeText(this, "请输入卡类型", Toast.LENGTH_SHORT).show();
            return;
        }
        String mobile = mMobileView.getText().toString();
        if(!Utils.isMobileNO(mobile)) {
            Toast.makeText(this, "手机格式不对", Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog pbar = new ProgressDialog(this);
        pbar.setMessage("正在添加银行卡");
        pbar.show();
        // The Handler is created on the main thread, so run() executes there after 1500 ms; it
        // shows the success toast, dismisses the progress dialog and finishes the activity.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(AddCardStepOneActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                pbar.dismiss();
                finish();
            }
        }, 1500);
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                finish();
            }
        }
    }
    
}
