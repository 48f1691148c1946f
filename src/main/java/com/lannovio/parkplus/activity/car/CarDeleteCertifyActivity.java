/*
 * Asks the user to solve a random addition or subtraction before confirming a car deletion.
 * process reads the car id from the intent and calls createCode, which shows the question and
 * stores its answer in result. Tapping the change text draws a new question, and the OK button
 * compares the typed answer with result: on a match it returns RESULT_OK with the car id and
 * finishes, otherwise it shows a dialog and the screen stays open.
 */
package com.lannovio.parkplus.activity.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;

public class CarDeleteCertifyActivity extends BaseActivity implements View.OnClickListener {

    public static final String ARG_CAR_ID = "car_id";

    DebugTool DT = DebugTool.getLogger(CarDeleteCertifyActivity.class);
    private TextView mCodeTv;
    private TextView mChangeTv;
    private EditText mResultEt;
    private Button mSaveBtn;

    private String carId;
    /**
     * Answer to the question on screen, always in 0..38.
     */
    private int result = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_car_delete_certify);
    }

    @Override
    protected void initPageView() {
        mCodeTv = (TextView) findViewById(R.id.car_delete_tv_code);
        mChangeTv = (TextView) findViewById(R.id.car_delete_tv_change);
        mChangeTv.setOnClickListener(this);

        mResultEt = (EditText) findViewById(R.id.car_delete_et);
        mSaveBtn = (Button) findViewById(R.id.car_delete_btn_ok);
        mSaveBtn.setOnClickListener(this);
    }

    @Override
    protected void process(Bundle savedInstanceState) {

        // The id may be null and is still returned as it is.
        carId = getIntent() == null ? null : getIntent().getStringExtra(ARG_CAR_ID);
        DT.debug("car id:"+carId);
        createCode();
    }

    /**
     * a and b are each 0..19. Subtraction puts the larger number first so the result is never
     * negative: a=5, b=12 shows "12-5=?" with result 7, and equal numbers give 0.
     */
    private void createCode() {
        int a = (int) (Math.random() * 20);
        int b = (int) (Math.random() * 20);
        boolean isAdd = (Math.random() > 0.5);

        if (isAdd) {
            result = a + b;
            mCodeTv.setText(a + "+" + b + "=?");
        } else {
            if (a > b) {
                result = a - b;
                mCodeTv.setText(a + "-" + b + "=?");
            } else {
                result = b - a;
                mCodeTv.setText(b + "-" + a + "=?");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mChangeTv) {
            createCode();
        } else if (v == mSaveBtn) {
            okClick();
        }
    }

    private void okClick() {
        String answer = mResultEt.getText().toString().trim();
        // Exact string comparison after trimming, so "07" does not match 7.
        if (answer.equals(String.valueOf(result))) {
            closeKeyBoard();
            setResult(RESULT_OK, new Intent().putExtra(ARG_CAR_ID, carId));
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage("验证码输入有误，请重新输入");

            // The button only dismisses the dialog; the question stays the same.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }
}
