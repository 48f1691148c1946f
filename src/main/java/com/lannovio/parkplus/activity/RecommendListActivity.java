/*
 * Shows a list of recommended items fetched from the server, and opens one in WebViewActivity with
 * its URL and title when it is tapped. process sends a POST request. Its success callback appends
 * every returned item to recommendListInfo and then builds the adapter over that same list. The
 * click listener reads recommendListInfo by row position, so it relies on the adapter showing
 * exactly that list in the same order. mRecommendListView must already be set by initPageView when
 * the response arrives.
 */
package com.lannovio.parkplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.RecommendListAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.RecommendInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日推荐列表
 */
public class RecommendListActivity extends BaseActivity {
    DebugTool DT = DebugTool.getLogger(HomeActivity.class);
    private MyHttpRequest request;
    private MyListView mRecommendListView;
    private RecommendListAdapter mAdapter;
    /**
     * Holds the data for both the adapter and the click listener; only the success callback fills
     * it.
     */
    List<RecommendInfo> recommendListInfo = new ArrayList<>();

    @Override
    protected void loadLayout() {
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_recommend_list);
    }

    @Override
    protected void initPageView() {
        mRecommendListView = (MyListView) findViewById(R.id.recommend_list);
        mRecommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RecommendListActivity.this,WebViewActivity.class);
                // position is used directly as an index into recommendListInfo, which matches the
                // adapter's row order because the adapter wraps this same list.
                intent.putExtra(WebViewActivity.ARG_URL,recommendListInfo.get(position).getUrl());
                intent.putExtra(WebViewActivity.ARG_TITLE,recommendListInfo.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        request = new MyHttpRequest(this);
        requestRecommendList();
    }

    /**
     * 今日推荐
     */
    private void requestRecommendList() {

        //Post请求
        request.setMap(MyParamsSet.recommendList(RecommendListActivity.this));
        request.sendPostRequest(Constans.serverUrl +getResources().getString(R.string.api_today_recommend), RecommendInfo[].class, new MyCallBack<RecommendInfo[]>() {

            @Override
            public void onSuccess(RecommendInfo[] data, String message) {
                // A null or empty array adds nothing and builds no adapter, so the list stays
                // blank.
                if (data != null && data.length > 0) {
                    for (RecommendInfo info : data) {
                        DT.debug("info:" + info.getTitle());
                        recommendListInfo.add(info);
                    }
                    // Runs once all items are added, so the adapter starts with the whole list.
                    showRecommendList();
                }
            }

            @Override
            public void onError(String code, String error) {

            }
        });

    }

    private void showRecommendList() {
        // The adapter is built only on the first call. It receives the recommendListInfo object
        // itself, so it shows whatever that list holds.
        if(null==mAdapter){
            mAdapter = new RecommendListAdapter(this, recommendListInfo);
            mRecommendListView.setAdapter(mAdapter);
        }
    }
}
