// Stand-in for the Baidu navigation SDK's manager: init succeeds and a route plan of two points succeeds.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * init reports start, authorisation and success on the main looper and sets isNaviInited;
 * launchNavigator keeps a copy of a route of two or more nodes for BNRouteGuideManager and reports
 * the plan's outcome there likewise.
 */
public class BaiduNaviManager {

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean inited;

    private final Handler handler = new Handler(Looper.getMainLooper());
    List<BNRoutePlanNode> route;

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    /** The stand-in's engine needs no native libraries, so they always count as loaded. */
    public static boolean isNaviSoLoadSuccess() {
        return true;
    }

    /**
     * The last three arguments are the SDK's text-to-speech hooks; the stand-in speaks nothing.
     */
    public void init(Activity activity, String sdcardRootPath, String appFolderName, final NaviInitListener listener,
                     Object ttsCallback, Object ttsHandler, Object ttsStateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.initStart();
                listener.onAuthResult(0, "");
                inited = true;
                listener.initSuccess();
            }
        });
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
                                   final RoutePlanListener listener) {
        final boolean planned = nodes != null && nodes.size() >= 2;
        if (planned) {
            route = new ArrayList<>(nodes);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (planned) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return true;
    }
}
