/*
 * Fetches the user's wallet info and bank-card count from the server, retrying a bounded number of
 * times when a request fails, and caches the wallet info as JSON in per-member SharedPreferences.
 * The async getPocketInfo saves each non-null server result. The synchronous getPocketInfo,
 * isRealName and isSetPwd read that cache back, so these checks reflect the last successful fetch
 * for whichever member is logged in when they run. Both fetchers keep their retry counts in static
 * fields that every caller shares.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.BankCount;
import com.lannovio.parkplus.beans.PocketInfo;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.google.gson.Gson;

public class PocketManager {

    static DebugTool DT = DebugTool.getLogger(PocketManager.class);

    /**
     * Prefix of the preferences file name; the current member id is appended to it, giving each
     * member a separate cache.
     */
    private static final String POCKET_PREF_FILE = "pocket_pref_";

    private static final String KEY_POCKET_INFO = "pocket_info";

    public interface OnPocketInfoListener {
        void onFinish(PocketInfo pocketInfo);
    }

    /**
     * Retries used by the current getPocketInfo sequence; because it is static, a new call with
     * isReset true made while another sequence is still retrying resets the count for both.
     */
    static int retryInfo = 0;

    /**
     * isReset true starts a fresh request and resets the counter; false marks a retry from
     * onFailed. With the first call that allows six requests in all: retries 1 to 5 go out and the
     * sixth returns. When the budget runs out, or on onError, the listener is never called.
     */
    public static void getPocketInfo(final Context ctx, final OnPocketInfoListener listener, boolean isReset) {
        if (isReset) {
            DT.debug("############ getPocketInfo #############");
            retryInfo = 0;
        } else {
            retryInfo++;
            if (retryInfo > 5) {
                DT.debug("############ getPocketInfo 重试5次 结束");
                return;
            } else {
                DT.debug("############ getPocketInfo 正在重试 第" + retryInfo +"次");
            }
        }
        DT.debug("###############getPocketInfo#######################");
        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_pocket_info);
        MyHttpRequest<PocketInfo> request = new MyHttpRequest<>(ctx);
        request.setMap(MyParamsSet.pocketInfo(ctx));
        request.sendPostRequest(url, PocketInfo.class, new MyCallBack<PocketInfo>() {
            @Override
            public void onSuccess(PocketInfo data, String message) {
                DT.debug("getPocketInfo onSuccess:");
                // Only non-null results are cached, so an empty response keeps the old cache, yet
                // the listener below still receives the null.
                if (data != null) {
                    savePocketInfo(ctx, data);
                }
                if (listener != null) {
                    listener.onFinish(data);
                }

            }

            @Override
            public void onError(String errCode, String errMsg) {
                super.onError(errCode, errMsg);

                DT.debug("getPocketInfo onError code:" + errCode);
                // A server-reported error ends the request with no retry and no listener call; the
                // not-real-name code only adds a log line.
                if (errCode.equals(ErrorCode.POCKET_NOT_REALNAME)) {
                    DT.debug("getPocketInfo onError " + "当前用户还没实名认证");
                }
            }

            @Override
            public void onFailed(String code, String errMsg) {
                super.onFailed(code, errMsg);
                // Transport failures re-enter with isReset false, which advances retryInfo and
                // stops the chain after the fifth retry.
                getPocketInfo(ctx, listener, false);
            }
        });
    }

    /**
     * True only when the cached wallet info has both a non-empty user name and a non-empty cert
     * id; with nothing cached yet it returns false, so the result stays false until a fetch has
     * succeeded.
     */
    public static boolean isRealName(Context ctx) {
        boolean isReal = false;
        PocketInfo pocketInfo = getPocketInfo(ctx);
        if (pocketInfo == null) {
            DT.debug("isRealName data is null");
        } else {
            DT.debug("isRealName name:" + pocketInfo.getUsrName());
            DT.debug("isRealName id:" + pocketInfo.getCertId());
        }

        if (pocketInfo != null && !TextUtils.isEmpty(pocketInfo.getUsrName()) && !TextUtils.isEmpty(pocketInfo.getCertId())) {
            isReal = true;
        }
        return isReal;
    }

    /**
     * The password status is stored as text and only the exact string "true" counts; null, empty,
     * "TRUE" or any other value gives false.
     */
    public static boolean isSetPwd(Context ctx) {
        boolean isSetPwd = false;
        PocketInfo pocketInfo = getPocketInfo(ctx);
        if (pocketInfo != null && !TextUtils.isEmpty(pocketInfo.getPwdStatus()) && pocketInfo.getPwdStatus().equals("true")) {
            isSetPwd = true;
        }
        return isSetPwd;
    }

    /**
     * Reads the cached JSON and turns it back into a PocketInfo through Gson; returns null when
     * ctx is null or the current member's file has no entry.
     */
    public static PocketInfo getPocketInfo(Context ctx) {
        PocketInfo pocketInfo = null;
        String data = getString(ctx, KEY_POCKET_INFO);
        if (!TextUtils.isEmpty(data)) {
            DT.debug("getPocketInfo info is :" + data);
            Gson gson = new Gson();
            pocketInfo = gson.fromJson(data, PocketInfo.class);
        } else {
            DT.debug("getPocketInfo info is null");
        }
        return pocketInfo;
    }

    /**
     * Serialises info to JSON and overwrites the single cached entry for the current member.
     */
    public static void savePocketInfo(Context ctx, PocketInfo info) {
        Gson gson = new Gson();
        String content = gson.toJson(info);
        DT.debug("savePocketInfo:" + content);
        saveString(ctx, KEY_POCKET_INFO, content);
    }

    /**
     * Retry count for getBankCount, kept apart from retryInfo so the two fetches do not use up
     * each other's budget; like retryInfo it is static and shared by all callers.
     */
    static int retryBank = 0;
    public interface OnBankCountListener {
        void onFinish(String count);
    }

    /**
     * Same retry scheme as getPocketInfo with its own counter: isReset true resets it, and retries
     * stop after the fifth.
     */
    public static void getBankCount(final Context ctx, final OnBankCountListener listener, boolean isReset) {
        if (isReset) {
            retryBank = 0;
        } else {
            retryBank++;
            if (retryBank > 5) {
                DT.debug("############ getBankCount 重试5次 结束");
                return;
            } else {
                DT.debug("############ getBankCount 第" + retryBank +"次");
            }
        }
        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_bank_count);
        MyHttpRequest<BankCount> request = new MyHttpRequest<>(ctx);
        request.setMap(MyParamsSet.bankCount(ctx));
        request.sendPostRequest(url, BankCount.class, new MyCallBack<BankCount>() {
            @Override
            public void onSuccess(BankCount data, String message) {
                DT.debug("getBankCount onSuccess:");
                // Unlike the wallet fetch, nothing is cached here, the listener is skipped when
                // data is null, and it receives only the count string.
                if (listener != null && data != null) {
                    listener.onFinish(data.getCount());
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                // Server errors are only logged; neither the listener nor a retry follows.
                DT.debug("getBankCount onError code:" + errCode);
            }

            @Override
            public void onFailed(String code, String errMsg) {
                getBankCount(ctx, listener, false);
            }
        });
    }

    /**
     * Silently ignores a null context or an empty key. The file name is built from the member id
     * at call time, so after a member change, writes land in the new member's file.
     */
    private static void saveString(Context ctx, String key, String data){
        if(ctx == null || TextUtils.isEmpty(key)){
            return;
        }
        DT.debug("saveString data:" + data);
        SharedPreferences preferences = ctx.getSharedPreferences(POCKET_PREF_FILE + LoginState.getMemberId(ctx), Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its success result is not
        // checked.
        preferences.edit().putString(key, data).commit();
    }

    /**
     * Returns null for a null context, an empty key, or a key not yet written for the current
     * member.
     */
    private static String getString(Context ctx, String key){
        String data = null;
        if(ctx == null || TextUtils.isEmpty(key)){
            return data;
        }
        SharedPreferences preferences = ctx.getSharedPreferences(POCKET_PREF_FILE + LoginState.getMemberId(ctx), Context.MODE_PRIVATE);
        data = preferences.getString(key, null);
        return data;
    }
}
