/*
 * Asks for a mobile number, checks its format and the network state, then opens VerifyActivity
 * with that number and the "type" extra this page was started with. A text watcher copies the
 * field into mMobile_no and enables the next-step button only when the field is not empty. A
 * number already stored in LoginState is prefilled. process reads the type, which sets the title
 * for the forgot-password flow and is passed on unchanged.
 */
package com.lannovio.parkplus.activity.users;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.NetworkUtils;
import com.lannovio.parkplus.utils.Utils;

public class VerifyLoginActivity extends BaseActivity implements View.OnClickListener {
    DebugTool DT = DebugTool.getLogger(LoginActivity.class);

    private ImageView img_verify_login_reset;
    private EditText edit_mobile;
    private Button btn_next_step;

    /**
     * A mirror of the field kept up to date by textChange; verifyLogin reads this copy, not the
     * EditText.
     */
    private String mMobile_no="";

    private String type;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_verify_login);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        // With no intent the type stays null; it is still forwarded as-is by verifyLogin.
        type = getIntent() == null ? null : getIntent().getStringExtra("type");
        if(type!=null && type.equals(VerifyActivity.TYPE_FORGET_PWD)){
            setTitle(getResources().getString(R.string.title_activity_forget_pwd));
        }

    }

    @Override
    protected void initPageView() {
        img_verify_login_reset = (ImageView) findViewById(R.id.img_verify_login_reset);
        img_verify_login_reset.setOnClickListener(this);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(this);

        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        edit_mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textChange();
            }
        });

        // Prefilling fires the text watcher, so mMobile_no is set and the button enabled before
        // the user types. The selection call puts the cursor after the last digit.
        if(!TextUtils.isEmpty(LoginState.getMobNo(this))){
            edit_mobile.setText(LoginState.getMobNo(this));
            Editable etable = edit_mobile.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    private void textChange() {
        if (this.edit_mobile != null) {
            mMobile_no = edit_mobile.getText().toString();
            // Enabling only checks that the field is not empty; the number's format is checked
            // later in verifyLogin.
            if (!TextUtils.isEmpty(mMobile_no)) {
                btn_next_step.setEnabled(true);
            } else {
                btn_next_step.setEnabled(false);
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                verifyLogin();
                break;
            case R.id.img_verify_login_reset:
                // Clearing the field fires the watcher, which empties mMobile_no and disables the
                // next-step button.
                edit_mobile.setText("");
                break;
            default:
                break;
        }
    }

    private void verifyLogin() {
        //判断手机号码
        if (!Utils.isMobileNO(mMobile_no)){
            Toast.makeText(VerifyLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if(!NetworkUtils.isNetworkConnected(this)){
            CustomToast.showToast(this, "没有网络连接");
        }  else {
            // 调转到短信验证页面
            Intent intent = new Intent(VerifyLoginActivity.this,
                    VerifyActivity.class);
            // No password extra is added here. finish() removes this page, so Back from
            // VerifyActivity skips it.
            intent.putExtra("type", type);
            intent.putExtra("mobile_no", mMobile_no);
            startActivity(intent);
            finish();
        }
    }
}
