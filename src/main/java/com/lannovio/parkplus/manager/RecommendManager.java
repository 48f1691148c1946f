/*
 * Requests the recommendation list for one display slot and hands the parsed array to the caller's
 * listener, logging each title before doing so.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.util.Log;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.RecommendInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

public class RecommendManager {
    static DebugTool DT = DebugTool.getLogger(RecommendManager.class);

    /**
     * Values for showFlag, which are sent through the request parameters to select which set of
     * recommendations the server returns.
     */
    public static final String SHOW_HOME = "0";
    public static final String SHOW_TODAY = "2";


    public interface onRecommendListener {
        void onFinish(RecommendInfo[] data);
    }

    /**
     * Only onSuccess is overridden, so the listener is reached only on success; it may receive
     * null or an empty array, both of which the logging loop skips.
     */
    public static void getRecommendInfo(Context ctx, String showFlag, final onRecommendListener listener) {
        MyHttpRequest<RecommendInfo[]> request = new MyHttpRequest<>(ctx);
        request.setMap(MyParamsSet.recommendInfo(ctx, showFlag));
        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_recommend);
        request.sendPostRequest(url, RecommendInfo[].class, new MyCallBack<RecommendInfo[]>() {
            @Override
            public void onSuccess(RecommendInfo[] data, String message) {
                Log.i("onSuccess", "requestRecommendInfo");
                if (data != null && data.length > 0) {
                    for (RecommendInfo info : data) {
                        DT.debug("info:" + info.getTitle());
                    }
                }
                if (listener != null) {
                    listener.onFinish(data);
                }
            }
        });
    }
}
