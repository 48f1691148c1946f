/*
 * Shows the success screen at the end of a payment, a real-name verification or a payment-password
 * change, chosen by the int extra ARG_TYPE. process sets the title, the heading and the detail
 * text for that type. For payments it also reads a "business_code" string extra. The bottom
 * button, the hardware back key and the action-bar home item all go through handleBack. handleBack
 * returns RESULT_OK and closes the screen for the three known types.
 */
package com.lannovio.parkplus.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.pay.OrderActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;

/**
 * 操作结果页面,包括支付完成,修改密码完成等
 */
public class ResultActivity extends BaseActivity implements View.OnClickListener {
    DebugTool DT = DebugTool.getLogger(ResultActivity.class);
    private int type;
    public static final String ARG_TYPE = "type";//参数
    public static final int TYPE_PAY = 1;       //支付成功
    public static final int TYPE_REALNAME = 2;  //实名认证
    public static final int TYPE_PAY_CHANGE_PWD = 3;  //支付密码修改成功

    //控件
    TextView tv_pay_result;
    TextView tv_pay_result_content;
    Button btn_pay_result;


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_result);
        // A missing intent or extra gives 0, which matches no TYPE_ constant. process then changes
        // no text, and handleBack neither sets a result nor finishes.
        type = getIntent() != null ? getIntent().getIntExtra(ARG_TYPE, 0) : 0;
    }

    @Override
    protected void initPageView() {
        tv_pay_result = (TextView) findViewById(R.id.tv_pay_result_title);     //标题
        tv_pay_result_content = (TextView) findViewById(R.id.tv_pay_result_content);  //内容
        btn_pay_result = (Button) findViewById(R.id.btn_pay_result); //返回按钮
        btn_pay_result.setOnClickListener(this);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        if (type == TYPE_PAY) {     //类型:支付
            //此处需要显示 标题有内容,关于停车要求
            setTitle("支付成功");
            tv_pay_result.setText("支付成功");
            // "7" and "8" show a warning with part of it in red, and "6" hides the detail text. A
            // null or any other code leaves the detail view as the layout defines it.
            String business_code = getIntent() == null ? null : getIntent().getStringExtra("business_code");
            if(business_code!=null){
                if(business_code.equals("7") || business_code.equals("8")){
                    SpannableString ss = new SpannableString("请在10分钟内离开停车场。\n不然会产生额外的费用哦！");
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                    // Start 2 and exclusive end 6 color characters 2 to 5 of the message, which
                    // are "10分钟", so only the time limit is red.
                    ss.setSpan(colorSpan, 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_pay_result_content.setText(ss);
                } else if (business_code.equals("6")) {
                    tv_pay_result_content.setVisibility(View.GONE);
                }
            }
        } else if (type == TYPE_REALNAME) {	//类型:实名认证
            setTitle("实名认证");
            tv_pay_result.setText("实名认证成功");
            tv_pay_result_content.setVisibility(View.GONE);

        }else if(type==TYPE_PAY_CHANGE_PWD){ //类型:支付密码修改 的密码修改
            setTitle("支付密码修改");
            tv_pay_result.setText("密码修改成功");
            tv_pay_result_content.setVisibility(View.GONE);

        }
    }

    /**
     * Sets RESULT_OK and closes the screen for each known type. For a payment it also sets
     * OrderActivity.isPaySuccess, but only while OrderActivity.instance is non-null, so the flag
     * is left alone when that screen no longer exists.
     */
    private void handleBack() {
        if (type == TYPE_PAY) {     //支付成功
            if (OrderActivity.instance != null) {
                OrderActivity.isPaySuccess = true;
            }
            setResult(RESULT_OK);
            finish();
        } else if (type == TYPE_REALNAME) {//实名认证
            setResult(RESULT_OK);
            finish();

        }else if(type==TYPE_PAY_CHANGE_PWD){ //密码修改
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_pay_result) {
            handleBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回按钮判断
        if(keyCode == KeyEvent.KEYCODE_BACK){
            handleBack();
        }
        // Returns false for every key, back included, so the event is reported as unhandled. For
        // back, handleBack has already run before this.
        return false;
    }



    /**
     * 决定左上角的图标点击之后的行为
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The action-bar up arrow behaves like the result button. Other items fall through to
            // the superclass.
            case android.R.id.home:
                handleBack();
                handled = true;   //处理掉,不继续顺下执行
                break;
            default:
                handled = super.onOptionsItemSelected(item);//未处理,继续顺下进行
        }
        return handled;

    }
}
