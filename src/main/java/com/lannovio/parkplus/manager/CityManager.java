/*
 * Caches province and city lists through SharedPrefTool in a preferences file named "city_pref_",
 * and fetches them from the server when the cache is stale. Each fetch method compares a stored
 * timestamp with one day. With a fresh timestamp and a non-empty cached array, the listener is
 * answered at once. Otherwise a POST goes out, and a non-empty reply is stored with the current
 * time. City lists are cached and timed per province id, which is appended to the key prefixes.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.City;
import com.lannovio.parkplus.beans.Province;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.SharedPrefTool;
import com.google.gson.Gson;

public class CityManager {
    private static final String CACHE_FILE = "city_pref_";
    private static final String KEY_PROVINCE = "province_cache";
    private static final String KEY_PROVINCE_TIME = "province_cache_time";
    /**
     * The province id is appended; for example, "11" gives "city_cache_11" together with the
     * timestamp key "city_cache_time_11".
     */
    private static final String KEY_CITY = "city_cache_";
    private static final String KEY_CITY_TIME = "city_cache_time_";

    /**
     * 86,400,000 ms, one day, compared against the millisecond difference in the fetch methods.
     */
    public static final int CACHE_INVALID_TIME = 1000 * 60 * 60 * 24;//设置数据缓存的时间，设置为一天

    static DebugTool DT = DebugTool.getLogger(CityManager.class);

    /**
     * Epoch milliseconds of the last successful province fetch, set only when the reply was
     * non-empty.
     */
    public static long getProvincesCacheTime(Context ctx) {
        return SharedPrefTool.getLong(ctx, CACHE_FILE, KEY_PROVINCE_TIME);
    }

    public static void saveProvincesCacheTime(Context ctx, long t) {
        SharedPrefTool.saveLong(ctx, CACHE_FILE, KEY_PROVINCE_TIME, t);
    }

    /**
     * Returns null when nothing is stored or the stored string is empty; otherwise Gson parses the
     * JSON array.
     */
    public static Province[] getProvincesCache(Context ctx) {
        Province[] list = null;
        String listStr = SharedPrefTool.getString(ctx, CACHE_FILE, KEY_PROVINCE);
        if (!TextUtils.isEmpty(listStr)) {
            list = new Gson().fromJson(listStr, Province[].class);
        }
        return list;
    }

    public static void saveProvincesCache(Context ctx, Province[] datas) {
        SharedPrefTool.saveString(ctx, CACHE_FILE, KEY_PROVINCE, new Gson().toJson(datas));
    }

    /**
     * Each province has its own timestamp, so city lists expire one province at a time.
     */
    public static long getCityCacheTime(Context ctx, String provinceId) {
        return SharedPrefTool.getLong(ctx, CACHE_FILE, KEY_CITY_TIME + provinceId);
    }

    public static void saveCityCacheTime(Context ctx, String provinceId, long t) {
        SharedPrefTool.saveLong(ctx, CACHE_FILE, KEY_CITY_TIME + provinceId, t);
    }

    public static City[] getCityCache(Context ctx, String provinceId) {
        City[] list = null;
        String listStr = SharedPrefTool.getString(ctx, CACHE_FILE, KEY_CITY + provinceId);
        if (!TextUtils.isEmpty(listStr)) {
            list = new Gson().fromJson(listStr, City[].class);
        }
        return list;
    }

    public static void saveCityCache(Context ctx, String provinceId, City[] datas) {
        SharedPrefTool.saveString(ctx, CACHE_FILE, KEY_CITY + provinceId, new Gson().toJson(datas));
    }


    public static void getProvincesList(final Context ctx, final OnProvincesListener listener) {
        DT.debug("###############getProvincesList#######################");
        long now = System.currentTimeMillis();
        // Example: a fetch 30 hours ago gives 108,000,000 ≥ 86,400,000, so the cache is expired
        // and the request below runs. A fresh timestamp with an empty cache also falls through.
        if ((now - getProvincesCacheTime(ctx)) < CACHE_INVALID_TIME) {//在缓存有效期内，使用缓存数据
            DT.debug("在缓存有效期内，使用缓存数据");
            Province[] datas = getProvincesCache(ctx);
            if (datas != null && datas.length > 0) {
                DT.debug("缓存数据 ok");
                if (listener != null) {
                    listener.onFinish(datas);
                }
                return;
            }
        } else {
            DT.debug("缓存数据已经失效");
        }

        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_province_list);
        MyHttpRequest<Province[]> request = new MyHttpRequest<Province[]>(ctx);
        request.setMap(MyParamsSet.provinceList(ctx));
        request.sendPostRequest(url, Province[].class, new MyCallBack<Province[]>() {
            @Override
            public void onSuccess(Province[] data, String message) {
                DT.debug("getProvincesList onSuccess:");
                // Here the cache is written before the listener runs, so a listener that reads
                // getProvincesCache sees the new data. Null or empty replies are passed on but not
                // cached.
                if (data != null && data.length > 0) {
                    saveProvincesCache(ctx, data);
                    saveProvincesCacheTime(ctx, System.currentTimeMillis());
                }
                if (listener != null) {
                    listener.onFinish(data);
                }
            }

            // There is no onFailed override here, so the listener hears back only on success.
            @Override
            public void onFinish() {
                super.onFinish();
                DT.debug("getProvincesList onFinish ");
            }
        });
    }

    public static void getCitysList(final Context ctx, final String provinceId, final OnCitysListener listener) {
        long now = System.currentTimeMillis();
        // Checked per province id, so a fresh cache for one province does not serve another.
        if ((now - getCityCacheTime(ctx, provinceId)) < CACHE_INVALID_TIME) {//在缓存有效期内，使用缓存数据
            DT.debug("在缓存有效期内，使用缓存数据");
            City[] datas = getCityCache(ctx, provinceId);
            if (datas != null && datas.length > 0) {
                DT.debug("缓存数据 ok");
                if (listener != null) {
                    listener.onFinish(datas);
                }
                return;
            }
        } else {
            DT.debug("缓存数据已经失效");
        }
        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_city_list);
        MyHttpRequest<City[]> request = new MyHttpRequest<City[]>(ctx);
        request.setMap(MyParamsSet.cityList(ctx, provinceId));
        request.sendPostRequest(url, City[].class, new MyCallBack<City[]>() {
            @Override
            public void onSuccess(City[] data, String message) {
                DT.debug("getCitysList onSuccess:");
                // The listener runs before caching, so reading getCityCache inside it returns the
                // earlier data. Only a non-empty reply replaces the cache and its time.
                if (listener != null) {
                    listener.onFinish(data);
                }
                if (data != null && data.length > 0) {
                    DT.debug("缓存数据到本地");
                    saveCityCache(ctx, provinceId, data);
                    saveCityCacheTime(ctx, provinceId, System.currentTimeMillis());
                }
            }

            @Override
            public void onFailed(String code, String errMessage) {
                // On failure the listener is not called; only the superclass handling and a log
                // run.
                super.onFailed(code, errMessage);
                DT.debug("getCitysList onFailed code " + code + "  " + errMessage);
            }
        });
    }

    /**
     * Called once, from a fresh non-empty cache or from a successful reply, which may be null or
     * empty.
     */
    public interface OnProvincesListener {
        void onFinish(Province[] provinces);
    }

    public interface OnCitysListener {
        void onFinish(City[] citys);
    }
}
