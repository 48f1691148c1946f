/*
 * Shows the user's cars in a swipe list whose rows slide open a red delete button, and hides the
 * add-car row once three cars are listed. The list is drawn from the locally stored cars first,
 * again when the network refresh started in process finishes, and again 300 ms after every resume.
 * Deleting asks for confirmation. A car whose review result is "3" first goes through
 * CarDeleteCertifyActivity and is deleted only when that screen returns RESULT_OK with the car id;
 * any other car is deleted at once. After the server accepts a delete, the car is removed from
 * local storage and the list is rebuilt from it.
 */
package com.lannovio.parkplus.activity.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.CarListAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

/**
 * 车辆列表
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(MyCarActivity.class);

    SlideAndDragListView slideAndDragListView;
    ImageView mAddBtn;
    LinearLayout mAddLyt;

    CarListAdapter mAdapter;
    final int DELETE_REQUEST_CODE = 0x102; // 删除请求跳转到人工审核的request code

    private long time1, time2;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_my_car);
    }

    @Override
    protected void initPageView() {
        mAddLyt = (LinearLayout) findViewById(R.id.car_lyt_add);
        mAddBtn = (ImageView) findViewById(R.id.car_btn_add);
        mAddBtn.setOnClickListener(this);

        slideAndDragListView = (SlideAndDragListView) findViewById(R.id.slide_lv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 延迟后用本地车辆列表刷新界面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler is created on the main thread in onResume, so this runs there and
                // may touch views. Rereading local storage here lets a car saved by AddCarActivity
                // appear on return.
                CarInfo[] list = CarManager.getMyCarList(MyCarActivity.this);
                showMyCars(list);
            }
        }, 300);
        time1 = System.currentTimeMillis();
        closeKeyBoard();
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        // Shows the stored cars straight away so the screen is filled while the network request
        // below is pending.
        CarInfo[] list = CarManager.getMyCarList(this);
        showMyCars(list);
        // 再去请求车辆列表，修改后刷新
        CarManager.getMyCarList(this, new CarManager.OnCarListsListener() {
            @Override
            public void onFinish(CarInfo[] lists) {
                showMyCars(lists);
            }
        });
    }

    /**
     * Each call builds a new adapter, menu and click listener. The listener captures this exact
     * array, so a delete indexes the list that was on screen when the row was swiped. A null or
     * empty list only hides the list view and leaves the add row's visibility as it was.
     */
    protected void showMyCars(final CarInfo[] list) {
        if (list != null && list.length > 0) {
            mAdapter = new CarListAdapter(this, list, 0, null);

            // For example, three stored cars give GONE and two give VISIBLE.
            if (list.length >= 3) { // 最多添加三辆车
                mAddLyt.setVisibility(View.GONE);
            } else {
                mAddLyt.setVisibility(View.VISIBLE);
            }

            Menu menu = new Menu(true, false, 0);
            // Direction -1 here must match the case -1 in the click listener below, or the delete
            // button would do nothing.
            menu.addItem(new MenuItem.Builder().setWidth(180)
                    .setBackground(new ColorDrawable(Color.RED)).setDirection(-1)
                    .setTextColor(Color.WHITE).setTextSize(16).setText("删除").build());
            slideAndDragListView.setVisibility(View.VISIBLE);
            slideAndDragListView.setMenu(menu);
            slideAndDragListView.setAdapter(mAdapter);

            slideAndDragListView.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
                @Override
                public int onMenuItemClick(View view, final int itemPosition, int buttonPosition, int direction) {
                    // Only direction -1, the delete button, is handled; clicks with any other
                    // direction just return 0.
                    switch (direction) {
                        case -1:
                            // Closes the slid-open row before the dialog appears, so it is not
                            // left open behind it.
                            slideAndDragListView.closeSlidedItem();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyCarActivity.this);
                            builder.setTitle(null);
                            builder.setMessage("确认删除此车辆吗？");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteCar(list[itemPosition]);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                            break;
                    }
                    return 0;
                }
            });
        } else {
            slideAndDragListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAddBtn) {
            umenOnEvent(this, "AddCar");
            startActivity(new Intent().setClass(this, AddCarActivity.class));
        }
    }

    private void deleteCar(CarInfo carInfo) {
        // Review result "3" sends the car id to the certification screen. The same id must come
        // back in the result extras under ARG_CAR_ID for onActivityResult to delete it.
        if (carInfo != null && carInfo.getReview_result().equals("3")) {
            // 需要审核后再删除
            Intent intent = new Intent();
            intent.setClass(this, CarDeleteCertifyActivity.class);
            intent.putExtra(CarDeleteCertifyActivity.ARG_CAR_ID, carInfo.getId());
            startActivityForResult(intent, DELETE_REQUEST_CODE);
        } else if (carInfo != null) { // 不需要审核，直接删除
            requestDeleteCar(carInfo.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the certification request, only on RESULT_OK and only with a non-empty id.
        // A cancelled screen leaves the car in place.
        if (requestCode == DELETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String id = data.getStringExtra(CarDeleteCertifyActivity.ARG_CAR_ID);
                    if (!TextUtils.isEmpty(id)) {
                        DT.debug("onActivityResult delete car id:" + id);
                        requestDeleteCar(id);
                    }
                }
            }
        }
    }

    /**
     * Posts the delete to serverUrl plus the api_car_delete path, with parameters built by
     * MyParamsSet.deleteCar. Only onSuccess is overridden here, so local data and the list change
     * only after the server accepts the delete.
     */
    private void requestDeleteCar(final String id) {
        MyHttpRequest<Void> request = new MyHttpRequest<Void>(this);
        request.setMap(MyParamsSet.deleteCar(this, id));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_car_delete), Void.class, new MyCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String message) {
                // 先从本地删除，再刷新列表
                CarManager.deleteMyCar(MyCarActivity.this, id);
                // Rebuilds the whole list from local storage instead of editing the adapter, so
                // the add-row rule is applied again too.
                CarInfo[] list = CarManager.getMyCarList(MyCarActivity.this);
                showMyCars(list);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
