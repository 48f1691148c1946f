/*
 * Edits which server the app talks to. Two radio buttons choose between PRODUCT_SERVER (develop)
 * and TEST_SERVER (test), each with an editable URL field. process shows the stored choice, and
 * the save menu item writes the choice and URL through HideSettingManager, switches
 * Constans.serverUrl, clears cached user data and opens LoginActivity. onCheckedChanged keeps the
 * two buttons exclusive in code. process uses the views found in initPageView, so it must run
 * after it.
 */
package com.lannovio.parkplus.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.manager.HideSettingManager;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.MoneyManager;
import com.lannovio.parkplus.manager.MonthCardManager;
import com.lannovio.parkplus.utils.Constans;

/**
 * Picks between server type PRODUCT_SERVER and TEST_SERVER and stores the URL for the chosen one.
 */
public class HideSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private RadioButton server_rb_develop;
    private RadioButton server_rb_test;
    private EditText hide_et_develop;
    private EditText hide_et_test;

    @Override
    protected void loadLayout() {
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_hide_setting);
    }

    @Override
    protected void initPageView() {
        server_rb_develop = (RadioButton) findViewById(R.id.server_rb_develop);
        server_rb_develop.setOnCheckedChangeListener(this);
        server_rb_test = (RadioButton) findViewById(R.id.server_rb_test);
        server_rb_test.setOnCheckedChangeListener(this);
        hide_et_develop = (EditText) findViewById(R.id.hide_et_develop);
        hide_et_test = (EditText) findViewById(R.id.hide_et_test);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        // PRODUCT_SERVER shows the stored URL in the develop field and test_serverUrl in the other.
        // TEST_SERVER mirrors this with product_serverUrl. Any other value leaves both buttons
        // unchecked.
        if(HideSettingManager.getServerType(this) == HideSettingManager.PRODUCT_SERVER){
            server_rb_develop.setChecked(true);
            hide_et_develop.setText(HideSettingManager.getServerUrl(this));
            hide_et_test.setText(Constans.test_serverUrl);
        }else if(HideSettingManager.getServerType(this) == HideSettingManager.TEST_SERVER){
            server_rb_test.setChecked(true);
            hide_et_test.setText(HideSettingManager.getServerUrl(this));
            hide_et_develop.setText(Constans.product_serverUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                // If neither button is checked, nothing is stored, but the URL below is still
                // reloaded and every cache is still cleared.
                if (server_rb_develop.isChecked()) {
                    HideSettingManager.setServerType(this,HideSettingManager.PRODUCT_SERVER);
                    HideSettingManager.setServerUrl(this, hide_et_develop.getText().toString());
                } else if (server_rb_test.isChecked()) {
                    HideSettingManager.setServerType(this,HideSettingManager.TEST_SERVER);
                    HideSettingManager.setServerUrl(this, hide_et_test.getText().toString());
                }
                // Other screens, such as AboutActivity and InsuranceActivity, read
                // Constans.serverUrl when they build a request, so their later requests go to the
                // newly saved server.
                Constans.serverUrl = HideSettingManager.getServerUrl(this);
                //清除汽车信息
                CarManager.deleteString(this);
                //清除登陆状态
                LoginState.clearLoginState(this);
                //清除余额和月卡缓存
                MoneyManager.clearMoneyCache(this);
                MonthCardManager.clearCache(this);
                // The login screen follows because login state was just cleared.
                forwardTo(this,LoginActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a newly checked button is acted on. Unchecking the other button calls back here
        // with isChecked false, which is ignored, so the calls do not loop.
        if (isChecked) {
            if (buttonView == server_rb_develop) {
                server_rb_develop.setChecked(true);
                server_rb_test.setChecked(false);
            } else if (buttonView == server_rb_test) {
                server_rb_develop.setChecked(false);
                server_rb_test.setChecked(true);
            }
        }
    }
}
