/*
 * Fetches the wallet balance from the server, caches it as JSON in shared preferences, and lets
 * screens read or clear that cache. A successful fetch stores non-null data, calls the listener
 * and posts an event of type 1004 on the default EventBus. A failed request retries by calling the
 * fetch again, with the retry counter shared by all callers.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.MessageEvent;
import com.lannovio.parkplus.beans.MoneyInfo;
import com.lannovio.parkplus.beans.PushMsg;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.SharedPrefTool;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class MoneyManager {
    static DebugTool DT = DebugTool.getLogger(MoneyManager.class);
    private static final String CACHE_FILE = "money_cache_";
    private static final String KEY_MONEY = "money_info";

    public interface OnMoneyInfoListener {
        void onFinish(MoneyInfo moneyInfo);
    }

    /**
     * Shared by every fetch in the process: a reset call sets it to 0 and each retry adds 1. One
     * reset call therefore allows at most five retries, and the sixth attempt returns before
     * sending a request. An outside call with isReset false also uses up a retry.
     */
    static int retryInfo = 0;
    public static void getMoneyInfo(final Context ctx, final OnMoneyInfoListener listener, boolean isReset) {
        //获取钱包信息
        if (isReset) {
            DT.debug("############ getMoneyInfo ###########");
            retryInfo = 0;
        } else {
            retryInfo++;
            if (retryInfo > 5) {
                DT.debug("############ getMoneyInfo 重试5次 结束");
                return;
            }
            DT.debug("############ getMoneyInfo 正在重试 第"+retryInfo+"次");
        }


        DT.debug("###############getMoneyInfo#######################");
        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_pocket_money);
        MyHttpRequest<MoneyInfo>  request = new  MyHttpRequest<>(ctx);
        request.setMap(MyParamsSet.pocketMoney(ctx));
        request.sendPostRequest(url, MoneyInfo.class,new MyCallBack<MoneyInfo>() {
            @Override
            public void onSuccess(MoneyInfo data, String message) {
                DT.debug("getMoneyInfo onSuccess:");
                if (data != null) {
                    saveMoneyInfo(ctx, data);
                }

                if (listener != null) {
                    // The listener and the event fire even when data is null; in that case the
                    // cache keeps its previous value.
                    listener.onFinish(data);
                }
                MessageEvent<PushMsg> messageEvent = new MessageEvent<>();
                messageEvent.setEventType(1004);
                EventBus.getDefault().post(messageEvent);
            }

            @Override
            public void onError(String errorCode, String message) {
                // onError does not retry; only onFailed does, and it starts a non-reset call.
                super.onError(errorCode, message);
                DT.debug("getMoneyInfo onError code:"+errorCode);
            }

            @Override
            public void onFailed(String code, String message) {
                super.onFailed(code, message);
                getMoneyInfo(ctx, listener, false);
            }


        });
    }


    public static MoneyInfo getMoneyInfo(Context ctx) {
        String info = SharedPrefTool.getString(ctx, CACHE_FILE, KEY_MONEY);
        MoneyInfo result;
        // Returns null when nothing is cached or the stored string is empty.
        if (!TextUtils.isEmpty(info)) {
            DT.debug("getMoneyInfo info is :" + info);
            result = new Gson().fromJson(info, MoneyInfo.class);

        } else {
            DT.debug("getMoneyInfo info is null");
            result = null;
        }

        return result;

    }

    public static void saveMoneyInfo(Context ctx, MoneyInfo moneyInfo) {
        String info = new Gson().toJson(moneyInfo);
        DT.debug("saveMoneyInfo:" + info);
        SharedPrefTool.saveString(ctx, CACHE_FILE, KEY_MONEY, info);
    }


    public static void clearMoneyCache(Context context) {
        // Deletes every string in the wallet preference file, not only the money key.
        SharedPrefTool.deleteAllString(context, CACHE_FILE);
    }
}
