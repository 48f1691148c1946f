/*
 * Shows the user's orders on two tabs, current and history, switched by two radio buttons, using
 * one ListView and one shared OrdersAdapter. requestOrderList posts the order-list request for one
 * type. Its callback fills that type's cached list and flags, then calls initData if that type's
 * tab is checked. initData colours the tab indicator, points the adapter at the matching list, and
 * shows or hides the ListView from the no-data flag. The current list is fetched in process, the
 * history list on the first history selection, and both again in onResume after isPaySuccess is
 * set.
 */
package com.lannovio.parkplus.activity.pay;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.OrdersAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.GetJsonParam;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单页面
 */
public class OrderActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    DebugTool DT = DebugTool.getLogger(OrderActivity.class);

    private ListView mListview;
    private RadioButton mCurrentRb;
    private RadioButton mHistoryRb;
    private View mCurrentView;
    private View mHistoryView;

    /**
     * Order-type values. They are sent as the type parameter of the list request, passed to the
     * adapter's setType, and compared in initData to pick a tab.
     */
    public static final String CURRENT_ORDER = "1";
    public static final String HISTORY_ORDER = "0";

    /**
     * Static handle to the live page, set in process and cleared in onDestroy.
     */
    public static OrderActivity instance = null;
    private MyHttpRequest request;    // 网络请求
    /**
     * Created by the first initData(CURRENT_ORDER) and then reused by both tabs, which swap its
     * data and type instead of making a new adapter.
     */
    private OrdersAdapter adapter = null;

    private LinearLayout lin_no_data; // 当前没数据的layout
    private TextView tv_no_data;
    /**
     * Cached results per tab, so switching tabs redraws from memory without a new request.
     */
    private List<OrderInfo> current_order_list = new ArrayList<OrderInfo>();
    private List<OrderInfo> history_order_list = new ArrayList<OrderInfo>();
    /**
     * First-use flags. For current, the first initData creates the adapter; for history, the first
     * initData sends the request instead of showing data.
     */
    private boolean isCurrentFirst = true;
    private boolean isHistoryFirst = true;
    /**
     * Static, so a flag set before this page resumes is seen here. onResume clears it and
     * refetches the current and history lists.
     */
    public static boolean isPaySuccess = false;
    /**
     * Static and shared by all instances. Set true only when a request gets error code
     * ORDER_NONE, set false when a request returns data, and reset in onDestroy.
     */
    public static boolean isNoCurrentData = false;   // 当前没有数据
    public static boolean isNoHistoryData = false;   // 历史没有数据

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_order);
    }

    @Override
    protected void initPageView() {
        mListview = (ListView) findViewById(R.id.order_listview);
        mListview.setOnItemClickListener(this); // 设置列表项监听
        lin_no_data = (LinearLayout) findViewById(R.id.lin_no_data);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        mCurrentRb = (RadioButton) findViewById(R.id.order_rb_current);
        mCurrentRb.setOnCheckedChangeListener(this);
        mHistoryRb = (RadioButton) findViewById(R.id.order_rb_history);
        mHistoryRb.setOnCheckedChangeListener(this);

        mCurrentView = findViewById(R.id.order_view_current);
        mHistoryView = findViewById(R.id.order_view_history);

        // Checking the button fires onCheckedChanged, which calls initData(CURRENT_ORDER) and so
        // creates the adapter that the history branch of initData later reuses.
        mCurrentRb.setChecked(true);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        request = new MyHttpRequest<OrderInfo[]>(this);
        instance = this;
        // The current tab, checked first, asks for its list here; the history tab asks on its
        // first selection.
        requestOrderList(CURRENT_ORDER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume", "onResume");
        if (isPaySuccess) {
            isPaySuccess = false;
            // Resetting isHistoryFirst and the cached list makes the history tab load again
            // through the first-load path, as on a fresh page.
            isHistoryFirst = true;
            isNoHistoryData = false;
            history_order_list.clear();
            requestOrderList(CURRENT_ORDER);
            requestOrderList(HISTORY_ORDER);
        }
    }

    /**
     * 请求订单列表
     */
    private void requestOrderList(final String type) {
        // One request each, so each answer reaches its own type's callback.
        request = new MyHttpRequest<OrderInfo[]>(this);
        request.setMap(MyParamsSet.orderList(this, type, GetJsonParam.getJsonOrderList()));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_order_list),
                OrderInfo[].class, new MyCallBack<OrderInfo[]>() {
                    @Override
                    public void onSuccess(OrderInfo[] data, String message) {
                        // A null or empty array keeps the previous list and flags but still
                        // refreshes the view for this type, when its tab is the checked one.
                        if (data != null && data.length > 0) {
                            if (type.equals(CURRENT_ORDER)) {
                                isNoCurrentData = false;
                                current_order_list.clear();
                                for (OrderInfo orderInfo : data) {
                                    current_order_list.add(orderInfo);
                                }
                            } else if (type.equals(HISTORY_ORDER)) {
                                isNoHistoryData = false;
                                history_order_list.clear();
                                for (OrderInfo orderInfo : data) {
                                    history_order_list.add(orderInfo);
                                }
                            }
                        }
                        // The two sides match when this type's tab is the checked one: for "1" the
                        // current button must be checked; for "0" it must not be, so the history
                        // tab is selected. An answer for the tab not on screen only updates its
                        // cache.
                        if (mCurrentRb.isChecked() == type.equals(CURRENT_ORDER)) {
                            initData(type);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        // Only ORDER_NONE is treated as an empty result: it clears the list and
                        // hides it if its tab is checked. Any other error code changes neither the
                        // lists nor the view.
                        if (code.equals(ErrorCode.ORDER_NONE)) {
                            if (type.equals(CURRENT_ORDER)) {
                                isNoCurrentData = true;
                                current_order_list.clear();
                            } else if (type.equals(HISTORY_ORDER)) {
                                isNoHistoryData = true;
                                history_order_list.clear();
                            }
                            // Same tab check as in onSuccess, so an empty result hides the list
                            // only when its tab is showing.
                            if (mCurrentRb.isChecked() == type.equals(CURRENT_ORDER)) {
                                initData(type);
                            }
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // Network failures go only to the default handling in MyCallBack, leaving
                        // lists and flags as they were.
                        super.onFailed(code, message);
                    }
                });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A tap only logs the position; no navigation happens here.
        Log.d("onItemClick", "position: " + position);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both buttons share this listener. The newly checked one turns orange and loads its tab;
        // the one being unchecked goes back to black.
        if (isChecked) {
            buttonView.setTextColor(getResources().getColor(R.color.orange));
            if (buttonView == mCurrentRb) {
                initData(CURRENT_ORDER);
            } else if (buttonView == mHistoryRb) {
                initData(HISTORY_ORDER);
            }
        } else {
            buttonView.setTextColor(getResources().getColor(R.color.text_black87));
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initData(String t) {
        if (t.equals(CURRENT_ORDER)) {
            mCurrentView.setBackgroundColor(getResources().getColor(R.color.orange));
            // View.setBackground exists from API 16 up, which the TargetApi annotation covers.
            mHistoryView.setBackground(null);
            tv_no_data.setText("当前没有未完成的订单");

            // The first call builds the adapter and attaches it; later calls reuse it and refresh
            // with notifyDataSetChanged.
            if (isCurrentFirst) {
                isCurrentFirst = false;
                adapter = new OrdersAdapter(this);
                adapter.setType(CURRENT_ORDER);
                adapter.setmListView(mListview);
                adapter.setmData(current_order_list);
                mListview.setAdapter(adapter);
            } else {
                adapter.setType(CURRENT_ORDER);
                adapter.setmListView(mListview);
                adapter.setmData(current_order_list);
                adapter.notifyDataSetChanged();
            }

            // isNoCurrentData is set only by the ORDER_NONE error, so an empty but successful
            // answer leaves the list visible.
            if (isNoCurrentData) {   // 没有数据
                mListview.setVisibility(View.GONE);
            } else {
                mListview.setVisibility(View.VISIBLE);
            }
        } else if (t.equals(HISTORY_ORDER)) {
            mHistoryView.setBackgroundColor(getResources().getColor(R.color.orange));
            mCurrentView.setBackground(null);
            tv_no_data.setText("暂无订单记录");
            // No adapter update on the first history selection. When the request answers, its
            // callback calls initData(HISTORY_ORDER) again, and with the flag now false it takes
            // the else branch.
            if (isHistoryFirst) {
                isHistoryFirst = false;
                requestOrderList(HISTORY_ORDER);
            } else {
                adapter.setType(HISTORY_ORDER);
                adapter.setmListView(mListview);
                adapter.setmData(history_order_list);
                adapter.notifyDataSetChanged();
            }

            // This reads the flag as it is now, before any history request sent above has
            // answered; the callback's later initData call sets it again.
            if (isNoHistoryData) { // 没有数据
                mListview.setVisibility(View.GONE);
            } else {
                mListview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static handle so other classes stop seeing a finished page.
        if (instance != null) {
            instance = null;
        }
        // These flags are static and would otherwise carry over into the next instance of the
        // page.
        isNoCurrentData = false;
        isNoHistoryData = false;
    }
}
