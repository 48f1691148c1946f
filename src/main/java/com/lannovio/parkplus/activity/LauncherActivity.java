/*
 * Splash screen: shows the launcher layout and, 800 ms after process runs, opens HomeActivity with
 * a fade in and fade out. It then finishes itself so back from the home screen does not return
 * here.
 */
package com.lannovio.parkplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;

public class LauncherActivity extends BaseActivity {
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void initPageView() {
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LauncherActivity.this,HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                finish();
            }
        }, 800);
    }

}
