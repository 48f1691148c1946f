/*
 * Shows the about screen: loadLayout sets the layout with the action bar's up button enabled, and
 * initPageView wires the views. A long press on the hide_setting image is not handled. Tapping the
 * agreement row opens WebViewActivity with a URL and a title. The version label is filled from
 * Utils.getVersion. process does nothing, so the screen needs no saved state and makes no request.
 */
package com.lannovio.parkplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.Utils;

public class AboutActivity extends BaseActivity {

    DebugTool DT = DebugTool.getLogger(AboutActivity.class);

    private TextView version_tv;
    private RelativeLayout about_rela_agreement;

    private ImageView hide_setting;

    @Override
    protected void loadLayout() {
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initPageView() {

        hide_setting = (ImageView) findViewById(R.id.hide_setting);
        // Returning false reports the long press as not consumed, so it falls through to any
        // default handling.
        hide_setting.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        about_rela_agreement = (RelativeLayout) findViewById(R.id.about_rela_agreement);
        about_rela_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this,WebViewActivity.class);
                // The URL is built from Constans.serverUrl at tap time, so a server URL changed at
                // runtime, as HideSettingActivity does, takes effect here without restarting the
                // screen.
                intent.putExtra(WebViewActivity.ARG_URL,Constans.serverUrl+"parrot/protocol/parkplus/user");
                intent.putExtra(WebViewActivity.ARG_TITLE,"用户服务协议");
                startActivity(intent);
            }
        });


        version_tv = (TextView) findViewById(R.id.version_tv);
        version_tv.setText(Utils.getVersion(this));
    }

    @Override
    protected void process(Bundle savedInstanceState) {

    }

}
