package com.lannovio.parkplus.activity.map;

import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;

/**
 * Turn-by-turn guidance for the route MapManager has just planned. The start node comes in the
 * Serializable extra ARG_ROUTE_PLAN_NODE; the screen closes when the guidance ends.
 */
public class NaviGuideActivity extends BaseActivity {

    public static final String ARG_ROUTE_PLAN_NODE = "routePlanNode";

    DebugTool DT = DebugTool.getLogger(NaviGuideActivity.class);

    BNRoutePlanNode mBNRoutePlanNode;

    @Override
    protected void loadLayout() {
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
        if (getIntent() != null && getIntent().getExtras() != null) {
            mBNRoutePlanNode = (BNRoutePlanNode) getIntent().getExtras().getSerializable(ARG_ROUTE_PLAN_NODE);
        }
        if (mBNRoutePlanNode != null) {
            DT.debug("navi from " + mBNRoutePlanNode.getName());
        }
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
        BNRouteGuideManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BNRouteGuideManager.getInstance().onBackPressed();
    }
}
