/*
 * Lets a user set or replace their account password by typing one new password and posting it to
 * the server. process reads the intent's "type" to pick where the request token comes from: the
 * intent extras for the forgotten-password flow, or the stored login state for the set-password
 * flow, which also retitles the screen. A text watcher enables the submit button and visibility
 * toggle only while the field holds text. checkPwd rejects an empty password or one shorter than
 * six characters, and requestResetPwd posts the password with the token. On success the screen
 * closes, and in the set-password flow the saved user is first marked as having a password.
 */
package com.lannovio.parkplus.activity.users;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;

public class ResetPwdActivity extends BaseActivity  implements View.OnClickListener{

    DebugTool DT = DebugTool.getLogger(ResetPwdActivity.class);

    /**
     * Flow selector read from the intent. It is compared against VerifyActivity's type constants
     * in process and in both request callbacks, which choose the token source and the messages
     * shown.
     */
    String type = null;
    /**
     * Sent with the new password. It stays null when the type matches neither known flow.
     */
    String token = null;

    private ImageView img_pwd_reset;
    private EditText et_pwd;
    private ImageView img_eye;
    private Button btn_reset_pwd;

    /**
     * Tracks whether the password is currently shown as plain text. Only the eye icon in onClick
     * flips it.
     */
    private boolean isShowPwd = false;   // 是否显示密码

    @Override
    protected void process(Bundle savedInstanceState) {
        if(getIntent() != null){
            type = getIntent().getExtras().getString("type");
            if(type != null && type.equals(VerifyActivity.TYPE_FORGET_PWD)){
                token = getIntent().getExtras().getString("token");
            }else if(type != null && type.equals(VerifyActivity.TYPE_SET_PWD)){
                token = LoginState.getToken(this);
                setTitle("设置密码");

            }

            DT.debug("type:"+type);
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_reset_pwd);
    }

    @Override
    protected void initPageView() {

        btn_reset_pwd = (Button)findViewById(R.id.btn_reset_pwd);
        btn_reset_pwd.setOnClickListener(this);

        img_pwd_reset = (ImageView)findViewById(R.id.img_pwd_reset);
        img_pwd_reset.setOnClickListener(this);

        img_eye = (ImageView)findViewById(R.id.img_eye);
        img_eye.setOnClickListener(this);
        // Starts disabled because the field is empty; textChange enables it once text is typed.
        img_eye.setEnabled(false);

        et_pwd = (EditText)findViewById(R.id.et_pwd);
        et_pwd.addTextChangedListener(new MyTextWatcher());
    }

    @Override
    public void onClick(View v) {
        if(v == img_pwd_reset){
            // Clearing the field also fires the watcher, which disables the submit button and eye
            // icon again.
            et_pwd.setText("");
        } else if (v == img_eye) {

            // 显示或隐藏密码
            if(isShowPwd){
                isShowPwd = false;
                img_eye.setImageResource(R.mipmap.btn_eye_close);
                et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }else {
                isShowPwd = true;
                img_eye.setImageResource(R.mipmap.btn_eye_open);

                et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

            // Swapping the transformation method can move the cursor, so it is put back at the end
            // of the text to let typing continue there.
            Editable etable = et_pwd.getText();
            Selection.setSelection(etable, etable.length());

        } else if (v == btn_reset_pwd) {
            checkPwd();
        }
    }

    /**
     * 输入文本监听
     */
    class MyTextWatcher implements TextWatcher {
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
     * Runs after every edit and disables submit and the eye icon whenever the field is empty,
     * enabling both again as soon as it holds any text.
     */
    private void textChange() {
        // 内容改变
        if (et_pwd != null) {
            String pwd = et_pwd.getText().toString();
            if (!TextUtils.isEmpty(pwd)) {
                btn_reset_pwd.setEnabled(true);
                img_eye.setEnabled(true);
            } else {
                btn_reset_pwd.setEnabled(false);
                img_eye.setEnabled(false);
            }
        }
    }

    /**
     * 验证密码
     */
    private void checkPwd(){
        String mPassword = et_pwd.getText().toString();

        if (TextUtils.isEmpty(mPassword)) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();

        } else if (mPassword.length() < 6) {
            Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
        } else {
            requestResetPwd();
        }
    }

    private void requestResetPwd(){
        // Void as the data type, since only success or failure matters and no response body is
        // used.
        MyHttpRequest<Void> request = new MyHttpRequest<Void>(this);
        // The field is read again at send time, which gives the same text checkPwd has just
        // validated.
        request.setMap(MyParamsSet.resetPwdParams(et_pwd.getText().toString(), token));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_reset_pwd), Void.class, new MyCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String message) {
                Log.i("onSuccess", "onSuccess");
                // Only the set-password flow updates the cached user, so later reads of the login
                // state see that a password now exists. The forgot flow only confirms.
                if(type != null && type.equals(VerifyActivity.TYPE_SET_PWD)){
                    RegisterLoginInfo user = LoginState.getLoginUser(ResetPwdActivity.this);
                    if(user != null){
                        user.setPassword(true);
                        LoginState.saveLoginUser(ResetPwdActivity.this, user);
                    }

                    CustomToast.showToast(ResetPwdActivity.this, "密码设置成功");

                }else{
                    CustomToast.showToast(ResetPwdActivity.this, "密码修改成功");
                }


                closeKeyBoard();
                // Only success closes the screen. On error the user stays here with the entered
                // password and can retry.
                finish();
            }

            @Override
            public void onError(String code, String message) {
                // Failure leaves the field and token unchanged, so pressing the button again
                // resends the same request.
                if(type != null && type.equals(VerifyActivity.TYPE_SET_PWD)){
                    CustomToast.showToast(ResetPwdActivity.this, "设置失败");
                }else{
                    CustomToast.showToast(ResetPwdActivity.this, "修改失败");
                }
            }
        });
    }
}
