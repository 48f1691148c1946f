/*
 * Lets the user pick a place, either by keyword search or from saved history, and returns its
 * coordinates to the calling activity. Every edit of the search field goes through textChange. An
 * empty field reloads history from MapRecordDao, and any other text starts a city search whose
 * results arrive later in poiListener and are drawn by showPoi. Picking a search result saves it
 * to history and then finishes with its location. Picking a history record finishes at once. The
 * history list, the result list and the no-data layout share the screen, and each of these paths
 * sets their visibility itself.
 */
package com.lannovio.parkplus.activity.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.MapPoiAdapter;
import com.lannovio.parkplus.adapter.MapRecordAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.PoiRecord;
import com.lannovio.parkplus.db.MapRecordDao;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.view.SwipeListView;

import java.util.List;

public class MapSearchActivity extends BaseActivity implements View.OnClickListener {
    DebugTool DT = DebugTool.getLogger(MapSearchActivity.class);

    private ImageView mBackIv;
    private ImageView mSearchIv;
    private EditText mEditText;

    ListView mListView;
    SwipeListView mHistoryListView;
    LinearLayout mNodataLyt;
    /**
     * Stays null until the first non-empty search result arrives, and is replaced by every later
     * one; the keyboard search action reads its first entry.
     */
    MapPoiAdapter mAdapter;
    MapRecordAdapter mHistoryAdapter;
    PoiSearch mPoiSearch;
    /**
     * Reloaded from MapRecordDao after startup, after clearing the field and after each delete, so
     * it matches the database rather than being edited in place.
     */
    List<PoiRecord> historyData;


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_car_map_search);
    }

    @Override
    protected void initPageView() {

        mBackIv = (ImageView) findViewById(R.id.map_img_back);
        mBackIv.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.map_listview);
        mHistoryListView = (SwipeListView) findViewById(R.id.map_listview_history);
        mNodataLyt = (LinearLayout) findViewById(R.id.map_lyt_nodata);
        mEditText = (EditText) findViewById(R.id.map_edit_search);

        // Only afterTextChanged acts, so every keystroke, paste or clear calls textChange with the
        // whole current text, and each non-empty change sends a new search.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textChange(s.toString());
            }
        });

        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                DT.debug("onKey click###########");
                // Enter closes the keyboard and searches again with the current text; returning
                // false still lets the field handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    closeKeyBoard();
                    textChange(mEditText.getText().toString());
                }
                return false;
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action starts no new query: it takes the top entry of the results
                // already shown, so before any result exists it only closes the keyboard.
                // Returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyBoard();
                    // 做搜索操作
                    DT.debug("搜索键click 000");
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        DT.debug("搜索键click 111");
                        PoiInfo poiInfo = mAdapter.getItem(0);
                        if (poiInfo != null) {
                            DT.debug("搜索键click 222");
                            onPoiSelect(poiInfo);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        mSearchIv = (ImageView) findViewById(R.id.map_img_search);
        mSearchIv.setOnClickListener(this);


    }

    @Override
    protected void process(Bundle savedInstanceState) {
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        // Loading history here means an empty field opens on past picks instead of a blank screen.
        historyData = MapRecordDao.getRecords(this);

        showHistoryRecord(historyData);

    }


    /**
     * Registered with mPoiSearch in process; every search started by textChange reports back here.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            DT.debug("onGetPoiResult  ########################");

            // 没输入的情况下 也会有查询回调 导致 显示错乱 加一个判断
            if (mEditText != null && mEditText.getText() != null && TextUtils.isEmpty(mEditText.getText().toString())) {
                DT.debug("输入框已经清空了 丢弃查询结果");
                return;
            }


            // A null result shows the no-data view. A non-null result hides it and lets showPoi
            // decide between the list and the no-data view.
            if (result != null) {
                mNodataLyt.setVisibility(View.GONE);
                List<PoiInfo> poiList = result.getAllPoi();
                showPoi(poiList);
            } else {
                mListView.setVisibility(View.GONE);
                mHistoryListView.setVisibility(View.GONE);
                mNodataLyt.setVisibility(View.VISIBLE);
                DT.debug("onGetPoiResult  result null");
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            DT.debug("onGetPoiDetailResult  ########################");
        }
    };

    /**
     * Routes on the text: an empty key goes back to history, anything else hides history and
     * starts an asynchronous search whose outcome lands in poiListener.
     */
    private void textChange(String key) {

         if (TextUtils.isEmpty(key)) {
             DT.debug("show history data ");
             mNodataLyt.setVisibility(View.GONE);
             historyData = MapRecordDao.getRecords(this);
             showHistoryRecord(historyData);
             return;
         }

        mHistoryListView.setVisibility(View.GONE);
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        // The search is always limited to this one fixed city, with the key as keyword, and only
        // the first page (pageNum 0) is requested.
        String city = "深圳市";
        poiCitySearchOption.city(city);//必填
        poiCitySearchOption.keyword(key);
        poiCitySearchOption.pageNum(0);
        DT.debug("poi search begin");
        mPoiSearch.searchInCity(poiCitySearchOption);

    }

    protected void showPoi(List<PoiInfo> poiInfoList) {
        if (poiInfoList != null && poiInfoList.size() > 0) {

            mHistoryListView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            // A new adapter is built for each result set, and the click listener below is set
            // again so it reads that newest adapter.
            mAdapter = new MapPoiAdapter(this, poiInfoList);
            mListView.setAdapter(mAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // Guards against positions past the adapter's items, so only real result rows
                    // lead to a selection.
                    if (position < mAdapter.getCount()) {
                        onPoiSelect(mAdapter.getItem(position));
                    }
                }
            });

        } else {
            DT.debug("onGetPoiResult  poi list null");
            mListView.setVisibility(View.GONE);
            mNodataLyt.setVisibility(View.VISIBLE);
        }
    }

    private void showHistoryRecord(List<PoiRecord> history) {
        if (history != null && history.size() > 0) {
            mListView.setVisibility(View.GONE);
            mHistoryListView.setVisibility(View.VISIBLE);
            // A left click selects the record. A right click deletes it by id, and only when the
            // delete succeeds does it reload history and call this method again, which builds a
            // fresh adapter. If the delete fails, the list stays as it is.
            mHistoryAdapter = new MapRecordAdapter(this, history, mHistoryListView.getRightViewWidth(), new MapRecordAdapter.IOnItemRightClickListener() {
                @Override
                public void onLeftClick(PoiRecord record, int position) {
                    onRecordSelect(record);
                }

                @Override
                public void onRightClick(PoiRecord record, int position) {
                    if (record != null) {
                        if (MapRecordDao.deleteRecord(MapSearchActivity.this, record.getId())) {
                            historyData = MapRecordDao.getRecords(MapSearchActivity.this);
                            showHistoryRecord(historyData);
                        }
                    }
                }
            });
            mHistoryListView.setAdapter(mHistoryAdapter);
        } else {
            DT.debug("**** no history data  ****");
            mHistoryListView.setVisibility(View.GONE);
        }

        // Runs on every call, including after a delete or after clearing the field. The delay
        // gives the view time to take focus before the keyboard is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setFocusable(true);
                mEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 300);
    }

    /**
     * The place is saved to history before the location check, so a result without a location is
     * still recorded but does not close the screen.
     */
    private void onPoiSelect(PoiInfo poiInfo) {
        if (poiInfo != null) {
            closeKeyBoard();
            DT.debug("save poi to db");
            MapRecordDao.savePoiInfo(this, poiInfo);

            if (poiInfo.location != null) {
                finishWithLocation(poiInfo.location.latitude, poiInfo.location.longitude);
            }
        }
    }

    /**
     * History records are not saved again; their stored coordinates are returned directly.
     */
    private void onRecordSelect(PoiRecord record) {
        if (record != null) {
            closeKeyBoard();
            finishWithLocation(record.getLatitude(), record.getLongitude());
        }
    }

    /**
     * The caller gets RESULT_OK with the latitude and longitude under the keys that CarMapActivity
     * defines, then this screen closes.
     */
    private void finishWithLocation(double la, double lo) {
        Intent data = new Intent();
        data.putExtra(CarMapActivity.ARG_LATITUDE, la);
        data.putExtra(CarMapActivity.ARG_LONGITUDE, lo);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Used by both the back icon and the hardware back key, so leaving without a pick always
     * reports RESULT_CANCELED.
     */
    private void finishWithoutLocation() {
        setResult(RESULT_CANCELED);
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v == mBackIv) {
            closeKeyBoard();
            finishWithoutLocation();


        } else if (v == mSearchIv) {

        }

    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first key-down event, so a held back key does not
        // call finish again for each repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithoutLocation();
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search object created in process; the null check covers the case where
        // process never ran.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
    }
}
