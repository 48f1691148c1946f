/*
 * Collects a real name and an ID number and submits them to the pocket account endpoint; on
 * success it refreshes the pocket info before opening the result screen. Text watchers on both
 * fields keep the next button enabled only while neither field is empty. submit applies length
 * checks, then requestRealName shows a progress dialog and posts the request. Success chains into
 * updateRealNameInfo, which dismisses the dialog, launches ResultActivity, reports RESULT_OK to
 * the caller and finishes. Errors dismiss the dialog and show a toast chosen by the server code.
 */
package com.lannovio.parkplus.activity.pocket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.ResultActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.PocketInfo;
import com.lannovio.parkplus.manager.PocketManager;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

public class RealNameActivity extends BaseActivity implements View.OnClickListener {
    DebugTool DT = DebugTool.getLogger(RealNameActivity.class);

    /**
     * A new dialog is created for each submission; each error path dismisses it, and so does the
     * pocket info refresh after a success.
     */
    ProgressDialog pbar;

    private MyHttpRequest request;

    /**
     * Request code for the result screen, checked again in onActivityResult.
     */
    public static final int REQUEST_RESULT = 1;

    private EditText mNameView, mCodeView;
    private Button mNextBtn;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_realname);
    }

    @Override
    protected void initPageView() {
        mNameView = (EditText) findViewById(R.id.real_et_name);
        mCodeView = (EditText) findViewById(R.id.real_et_code);

        mNameView.addTextChangedListener(new MyTextWatcher());
        mCodeView.addTextChangedListener(new MyTextWatcher());

        mNextBtn = (Button) findViewById(R.id.real_btn_next);
        mNextBtn.setOnClickListener(this);
    }

    private void textChange() {
        // Guards against calls that arrive before both fields are bound.
        if (mNameView == null || mCodeView == null) {
            return;
        }
        String name = mNameView.getText().toString();
        String code = mCodeView.getText().toString();
        // An empty field disables the button; only emptiness is checked here, and the length rules
        // live in submit.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
            mNextBtn.setEnabled(false);
        } else {
            mNextBtn.setEnabled(true);
        }
    }

    @Override
    protected void process(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (v == mNextBtn) {
            submit();
        }
    }

    private void submit() {
        String realname = mNameView.getText().toString();
        String idCode = mCodeView.getText().toString();
        // Only lengths are checked: a one-character name or a 15-character ID is rejected with a
        // toast, and anything longer goes to the server.
        if (realname.length() < 2) {
            Toast.makeText(this, "输入的名字长度太短", Toast.LENGTH_SHORT).show();
            return;
        } else if (idCode.length() < 16) {
            Toast.makeText(this, "身份证号码格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        requestRealName(realname, idCode);
    }

    private void requestRealName(String realname, String idCode) {
        pbar = new ProgressDialog(this);
        pbar.setMessage("正在认证");
        pbar.show();
        // The dialog ignores taps outside it while authentication runs.
        pbar.setCanceledOnTouchOutside(false);
        request = new MyHttpRequest<Void>(this);
        request.setMap(MyParamsSet.pocketAccount(this, realname, idCode));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_pocket_account),
                Void.class,  // 实名认证
                new MyCallBack<Void>() {
                    @Override
                    public void onSuccess(Void model, String msg) {
                        // Success alone does not close the dialog; it stays up until the pocket
                        // info refresh calls back.
                        updateRealNameInfo();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (pbar != null) {pbar.dismiss();}
                        // These server codes mean the phone number or the ID number is already
                        // registered. Any other code gets the generic failure message.
                        if (code.equals(ErrorCode.POCKET_MOBILE_EXIST)) {
                            Toast.makeText(RealNameActivity.this, "手机号已经存在！", Toast.LENGTH_LONG).show();
                        } else if (code.equals(ErrorCode.POCKET_IDCARD_EXIST)) {
                            Toast.makeText(RealNameActivity.this, "身份证已经存在！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(RealNameActivity.this, "实名认证失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        // Unlike onError, the code is not inspected, so every failure gets the
                        // same toast.
                        if (pbar != null) {pbar.dismiss();}
                        Toast.makeText(RealNameActivity.this, "请求失败！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void updateRealNameInfo() {
        PocketManager.getPocketInfo(this,
                new PocketManager.OnPocketInfoListener() {
                    @Override
                    public void onFinish(PocketInfo pocketInfo) {
                        // The listener ignores the returned info; the refresh is only awaited
                        // before moving on.
                        if (pbar != null) {pbar.dismiss();}
                        Intent intent = new Intent(RealNameActivity.this, ResultActivity.class);
                        intent.putExtra(ResultActivity.ARG_TYPE, ResultActivity.TYPE_REALNAME);
                        startActivityForResult(intent, REQUEST_RESULT);
                        // RESULT_OK tells the screen that started this one that verification
                        // succeeded, and finish removes this form from the back stack.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESULT && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Each field gets its own instance; only afterTextChanged does any work, checking the button
     * state again after every edit.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            textChange();
        }
    }
}
