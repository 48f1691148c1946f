/*
 * The guidance view comes from BNRouteGuideManager.onCreate and becomes the whole content. The
 * lifecycle calls and the back key are passed on to that manager, which holds the guidance state.
 * initPageView and process have nothing to set up.
 */
package com.lannovio.parkplus.activity.map;

import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.lannovio.parkplus.app.BaseActivity;

/**
 * Turn-by-turn guidance for the route MapManager has just planned; the screen closes when the
 * guidance ends.
 */
public class NaviGuideActivity extends BaseActivity {

    @Override
    protected void loadLayout() {
        // onNaviGuideEnd is the only path in this class that finishes the activity.
        setContentView(BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
            @Override
            public void onNaviGuideEnd() {
                finish();
            }
        }));
    }

    @Override
    protected void initPageView() {
    }

    @Override
    protected void process(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        BNRouteGuideManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BNRouteGuideManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The guide manager is torn down before the activity's own onDestroy.
        BNRouteGuideManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key goes only to the guide manager and
        // does not finish the activity here.
        BNRouteGuideManager.getInstance().onBackPressed();
    }
}
