/*
 * Fetches the user's month cards from the server, caches the array as JSON in shared preferences,
 * and exposes the cached copy and its size. On success it saves the data, calls the listener and
 * posts an event of type 1002 on the default EventBus. The same event is also posted when the
 * server answers with the no-card error code. Unlike MoneyManager, a failed request is not
 * retried.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.MessageEvent;
import com.lannovio.parkplus.beans.MonthCardListInfo;
import com.lannovio.parkplus.beans.PushMsg;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.SharedPrefTool;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class MonthCardManager {
    static DebugTool DT = DebugTool.getLogger(MonthCardManager.class);
    private static final String CACHE_FILE = "month_card_cache_";
    private static final String KEY_MONTH = "month_card_info";

    public interface OnMonthCardsListener {
        void onFinish(MonthCardListInfo[] infos);
    }

    public static void requestMonthCard(final Context ctx, final OnMonthCardsListener listener) {
        MyHttpRequest<MonthCardListInfo[]> request = new MyHttpRequest<>(ctx);
        request.setMap(MyParamsSet.monthCard(ctx));
        request.sendPostRequest(Constans.serverUrl + ctx.getResources().getString(R.string.api_monthcard_list), MonthCardListInfo[].class, new MyCallBack<MonthCardListInfo[]>() {
            @Override
            public void onSuccess(MonthCardListInfo[] data, String message) {
                Log.i("onSuccess", "onSuccess");
                // Saved before the listener runs, so a listener that calls getMonthCardInfo or
                // getCount sees the new list.
                saveMonthCardInfo(ctx, data);
                if (listener != null) {
                    listener.onFinish(data);
                }

                MessageEvent<PushMsg> messageEvent = new MessageEvent<>();
                messageEvent.setEventType(1002);
                EventBus.getDefault().post(messageEvent);

            }

            @Override
            public void onError(String errorCode, String message) {
                // For the no-card error, the cache is left as it was and only the event is posted;
                // every other error code is ignored.
                if (errorCode.equals(ErrorCode.MONTH_CARD_NO_INFO)) {

                    MessageEvent<PushMsg> messageEvent = new MessageEvent<>();
                    messageEvent.setEventType(1002);
                    EventBus.getDefault().post(messageEvent);

                }
            }


        });
    }

    public static MonthCardListInfo[] getMonthCardInfo(Context ctx) {
        String info = SharedPrefTool.getString(ctx, CACHE_FILE, KEY_MONTH);
        MonthCardListInfo[] infos;
        // An empty or missing string gives null rather than an empty array.
        if (!TextUtils.isEmpty(info)) {
            DT.debug("getMonthCardInfo info is :" + info);
            infos = new Gson().fromJson(info, MonthCardListInfo[].class);

        } else {
            DT.debug("getMonthCardInfo info is null");
            infos = null;
        }

        return infos;

    }

    public static void saveMonthCardInfo(Context ctx, MonthCardListInfo[] monthCardListInfo) {
        String info = new Gson().toJson(monthCardListInfo);
        DT.debug("saveMonthCardInfo:" + info);
        SharedPrefTool.saveString(ctx, CACHE_FILE, KEY_MONTH, info);
    }

    /**
     * Counts cards in the cached copy only, with no network call. A null context, no cache or a
     * null parse result gives 0; a cached array of three cards returns 3.
     */
    public static int getCount(Context context) {
        if (context != null) {
            MonthCardListInfo[] infos = getMonthCardInfo(context);
            if (infos != null) {
                return infos.length;
            }
        }

        return 0;
    }

    /**
     * Removes every string in the month-card preference file, not just the card key.
     */
    public static void clearCache(Context context) {
        SharedPrefTool.deleteAllString(context, CACHE_FILE);
    }

}
