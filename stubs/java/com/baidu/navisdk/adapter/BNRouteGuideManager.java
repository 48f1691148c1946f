// Stand-in for the Baidu navigation SDK's guidance screen: a plain view with the route's start and end and an end button.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * onCreate builds the guidance view from the route that BaiduNaviManager.launchNavigator last
 * stored; the end button and onBackPressed both tell the listener the guidance ended, and
 * onDestroy drops the listener so later ends reach no one.
 */
public class BNRouteGuideManager {

    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

    private OnNavigationListener listener;

    public interface OnNavigationListener {
        void onNaviGuideEnd();
    }

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    public View onCreate(Activity activity, OnNavigationListener listener) {
        this.listener = listener;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(38, 50, 56));
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().route;
        if (route != null) {
            root.addView(text(activity, "起点: " + describe(route.get(0))));
            root.addView(text(activity, "终点: " + describe(route.get(route.size() - 1))));
        }
        Button end = new Button(activity);
        end.setText("结束导航");
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endGuide();
            }
        });
        root.addView(end);
        return root;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    /**
     * Back ends the guidance.
     */
    public void onBackPressed() {
        endGuide();
    }

    private void endGuide() {
        if (listener != null) {
            listener.onNaviGuideEnd();
        }
    }

    private static String describe(BNRoutePlanNode node) {
        return node.getName() + " (" + node.getLatitude() + ", " + node.getLongitude() + ")";
    }

    private static TextView text(Activity activity, String s) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
        return tv;
    }
}
