/*
 * Shows the scan-help layout, and enables the up arrow in the action bar. initPageView and process
 * do nothing.
 */
package com.lannovio.parkplus.activity;

import android.os.Bundle;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;

/**
 * 扫描帮助
 *
 */
public class ScanHelpActivity extends BaseActivity {
    DebugTool DT = DebugTool.getLogger(ScanHelpActivity.class);

    @Override
    protected void loadLayout() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_scan_help);
    }

    @Override
    protected void initPageView() {

    }

    @Override
    protected void process(Bundle savedInstanceState) {

    }
}
