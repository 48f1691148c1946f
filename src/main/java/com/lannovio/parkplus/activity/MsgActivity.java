/*
 * Lists stored messages from MsgDao. When there are none, it inflates a view stub with a "no data"
 * text and hides the list. Otherwise it binds the messages to MsgsAdapter. Either way, all
 * messages are then marked read.
 */
package com.lannovio.parkplus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.MsgsAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.MsgInfo;
import com.lannovio.parkplus.db.MsgDao;

import java.util.List;

/**
 * 消息列表
 */
public class MsgActivity extends BaseActivity {

    ListView mListView;
    TextView mTipsTv;
    MsgsAdapter mAdapter;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_msg);
    }

    @Override
    protected void initPageView() {
        mListView = (ListView) findViewById(R.id.msg_lv);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        List<MsgInfo> msgs = MsgDao.getMsgs(this);
        if (msgs == null || msgs.size() <= 0) {
            ViewStub stub = (ViewStub) findViewById(R.id.viewstub_msg);
            // The stub is inflated only on this path, so tv_no_data exists and mTipsTv is set only
            // when there are no messages.
            stub.inflate();
            mTipsTv = (TextView) findViewById(R.id.tv_no_data);
            mListView.setVisibility(View.GONE);
            mTipsTv.setText("暂无任何消息");
        } else {
            mAdapter = new MsgsAdapter(this, msgs);
            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
        }
        //将所有消息更新为已读的state状态
        MsgDao.updateAllAsRead(this);
    }
}
