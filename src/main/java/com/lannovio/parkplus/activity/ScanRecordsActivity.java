/*
 * Lists the scan records stored by ZxingRecordDao, or shows a no-data layout when there are none.
 * The records are read once in process. Tapping a row only logs its stored result.
 */
package com.lannovio.parkplus.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.ZxingRecordsAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.ZxingRecord;
import com.lannovio.parkplus.db.ZxingRecordDao;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.List;

/**
 * 扫描记录
 *
 */

public class ScanRecordsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    DebugTool DT = DebugTool.getLogger(ScanRecordsActivity.class);
    private ListView mListview;
    private LinearLayout mNodataLyt;


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_scan_records);
    }

    @Override
    protected void initPageView() {
        mListview = (ListView) findViewById(R.id.scan_records_listview);
        mListview.setOnItemClickListener(this);
        mNodataLyt = (LinearLayout) findViewById(R.id.scan_lyt_nodata);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        List<ZxingRecord> list = ZxingRecordDao.getRecords(this);
        // A null list and an empty one are treated the same: the no-data layout is shown, and the
        // list is hidden.
        if (list != null && list.size() > 0) {
            mNodataLyt.setVisibility(View.GONE);
            mListview.setVisibility(View.VISIBLE);
            // The adapter is built only when there are records, so onItemClick can only fire on
            // rows that hold data.
            ZxingRecordsAdapter adapter = new ZxingRecordsAdapter(this, list);
            mListview.setAdapter(adapter);
        } else {
            mNodataLyt.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("record", "onItemClick position: " + position);
        // The record is taken from the adapter at that position rather than from a field, since
        // the list is local to process.
        ZxingRecord record = (ZxingRecord) parent.getAdapter().getItem(position);
        if (record != null) {
            Log.d("record", record.getResult());
        } else {
            Log.d("record", "error");
        }
    }
}
