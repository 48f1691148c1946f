/*
 * Keeps the signed-in member's car data in a SharedPreferences file of its own and fetches car
 * lists from the server. The private save and get helpers name the file by appending
 * LoginState.getMemberId to "car_pref_", so every public method reads and writes only the current
 * member's store. The member's own car list is always fetched by POST and stored as JSON. Brand,
 * series and model lists are served from cache first: if the stored timestamp is under a day old
 * and the cached array is non-empty, the listener gets it at once. Otherwise a POST is sent, and a
 * non-empty reply is cached with a fresh timestamp.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.CarBrand;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.beans.CarModel;
import com.lannovio.parkplus.beans.CarSeries;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.google.gson.Gson;

public class CarManager {
    static DebugTool DT = DebugTool.getLogger(CarManager.class);

    private static final String MY_CAR_LIST = "my_car_list";//存储我的车辆列表
    private static final String CAR_BRAND_CACHE = "car_brand_cache";//存储车辆品牌缓存
    private static final String CAR_BRAND_CACHE_TIME = "car_brand_cache_time";//车辆品牌缓存时间
    /**
     * The brand id is appended to this prefix, so each brand gets its own entry; for example,
     * brand id "12" is stored under "car_series_cache_12".
     */
    private static final String CAR_SERIES_CACHE = "car_series_cache_";//车系相应品牌的缓存,对应品牌id
    private static final String CAR_SERIES_CACHE_TIME = "car_series_cache_time_";//车系相应品牌之车系缓存时间,对应品牌 id

    /**
     * The series id is appended the same way, giving one model entry and one timestamp per series.
     */
    private static final String CAR_MODEL_CACHE = "car_model_cache_";//车型缓存,对应车系id
    private static final String CAR_MODEL_CACHE_TIME = "car_model_cache_time_";//车型缓存时间,对应车系 id

    /**
     * The full file name is this prefix plus the member id, so after logging in as another member
     * the helpers read a different file, and cars or caches saved earlier are not seen.
     */
    private static final String CAR_PREF_FILE = "car_pref_";//缓存文件的名字头,结尾拼上用户id

    /**
     * 86,400,000 ms, which is 24 hours and fits in an int; it is widened to long when compared
     * with the millisecond difference in the fetch methods.
     */
    public static final int CACHE_INVALID_TIME = 1000 * 60 * 60 * 24;//设置数据缓存的时间，设置为一天

    /**
     * 保存String类型数据
     *
     * @param ctx
     * @param key
     * @param data
     */
    private static void saveString(Context ctx, String key, String data) {
        // A null context or an empty key makes the save do nothing. commit() writes synchronously,
        // so a get right after it sees the new value.
        if (ctx != null && !TextUtils.isEmpty(key)) {
            SharedPreferences sp = ctx.getSharedPreferences(CAR_PREF_FILE + LoginState.getMemberId(ctx), Context.MODE_PRIVATE);
            sp.edit().putString(key, data).commit();
        }
    }

    /**
     * 获取String类型数据
     *
     * @param ctx
     * @param key
     * @return
     */
    private static String getString(Context ctx, String key) {
        // Stays null when the context or key is missing or the key was never stored; callers check
        // this with TextUtils.isEmpty and treat it as no data.
        String data = null;
        if (ctx != null && !TextUtils.isEmpty(key)) {
            SharedPreferences sp = ctx.getSharedPreferences(CAR_PREF_FILE + LoginState.getMemberId(ctx), Context.MODE_PRIVATE);
            data = sp.getString(key, null);
        }
        return data;
    }

    /**
     * 根据Key值 删除数据
     *
     * @param ctx
     * @param key
     */
    public static void deleteString(Context ctx, String key) {
        // Unlike the private helpers there is no null check here, so a null context throws. The
        // removal is committed, so the key then reads back as null.
        SharedPreferences sp = ctx.getSharedPreferences(CAR_PREF_FILE + LoginState.getMemberId(ctx), Context.MODE_PRIVATE);
        sp.edit().clear();
        sp.edit().remove(key).commit();
    }

    /**
     * 删除所有Car相关的缓存文件
     *
     * @param ctx
     */
    public static void deleteString(Context ctx) {
        // Clears every key in the current member's car file: the car list, the brand, series and
        // model caches and all their timestamps. After this, every fetch method goes to the
        // server.
        SharedPreferences sp = ctx.getSharedPreferences(CAR_PREF_FILE + LoginState.getMemberId(ctx), Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * 保存long类型数据
     *
     * @param ctx
     * @param key
     * @param data
     */
    private static void saveLong(Context ctx, String key, long data) {
        if (ctx != null && !TextUtils.isEmpty(key)) {
            SharedPreferences sp = ctx.getSharedPreferences(CAR_PREF_FILE + LoginState.getMemberId(ctx), Context.MODE_PRIVATE);
            sp.edit().putLong(key, data).commit();
        }
    }

    /**
     * 获取long类型数据
     *
     * @param ctx
     * @param key
     * @return
     */
    private static long getLong(Context ctx, String key) {
        // 0 is returned when nothing is stored, and the fetch methods read that as expired,
        // because the current time minus 0 is far more than one day.
        long l = 0;
        if (ctx != null && !TextUtils.isEmpty(key)) {
            SharedPreferences sp = ctx.getSharedPreferences(CAR_PREF_FILE + LoginState.getMemberId(ctx), Context.MODE_PRIVATE);
            l = sp.getLong(key, 0);
        }
        return l;
    }

    /**
     * Turns the stored JSON back into an array. Returns null if nothing was saved or if a null
     * array was saved, since Gson writes that as JSON null.
     */
    public static CarInfo[] getMyCarList(Context ctx) {
        CarInfo[] list = null;
        String listStr = getString(ctx, MY_CAR_LIST);
        if (!TextUtils.isEmpty(listStr)) {
            list = new Gson().fromJson(listStr, CarInfo[].class);
        }
        return list;
    }

    /**
     * Returns the first car flagged as home-selected, or the first car if none is flagged. Returns
     * null only when the list is missing or empty. For example, [A, B(selected), C] gives B, and
     * [A, B] with no flag gives A.
     */
    public static CarInfo getMySelectCar(Context ctx) {
        CarInfo car = null;
        CarInfo[] carInfos = getMyCarList(ctx);
        if (carInfos != null && carInfos.length > 0) {
            for (CarInfo c : carInfos) {
                if (c.isHomeSelect()) {//查找首页选中的车辆
                    car = c;
                    break;
                }
            }
            if (car == null) {//没有选中的车辆，取列表中的第一辆
                car = carInfos[0];
            }
            return car;
        }
        return car;
    }

    /**
     * Replaces the whole stored list in one write; callers must pass the complete array, not just
     * changed cars.
     */
    public static void saveMyCarList(Context ctx, CarInfo[] carInfos) {
        saveString(ctx, MY_CAR_LIST, new Gson().toJson(carInfos));
    }

    /**
     * 删除我的车辆信息
     *
     * @param ctx
     */
    public static void deleteMyCar(Context ctx, String id) {
        // A null context does nothing at all.
        if (ctx != null) {
            CarInfo[] cars = getMyCarList(ctx);
            if (cars != null && cars.length > 0) {
                // With a single car the key is removed instead of storing an empty array, so
                // getMyCarList then returns null rather than an empty array.
                if (cars.length == 1) {//只有一辆车辆信息
                    deleteString(ctx, MY_CAR_LIST);
                } else if (cars.length > 1) {//多辆车辆信息
                    // Builds an array one shorter than the stored list and copies in each car
                    // whose id differs from the given one. The index check keeps writes inside the
                    // new array. For example, ids [a, b, c] with b deleted give [a, c].
                    CarInfo[] newList = new CarInfo[cars.length - 1];
                    int index = 0;
                    for (CarInfo car : cars) {
                        if (!car.getId().equals(id) && index < newList.length) {
                            newList[index] = car;
                            index++;
                        }
                    }
                    saveMyCarList(ctx, newList);
                }
            } else {
                // A missing or empty list still has its key removed.
                deleteString(ctx, MY_CAR_LIST);
            }
        }
    }

    /**
     * 修改车辆行驶证的状态
     *
     * @param ctx            上下文
     * @param id             要修改的车辆id
     * @param reviewResult 修改的 审核值
     */
    public static void updateLicenseStatus(Context ctx, String id, String reviewResult) {
        // Only the first car whose id matches is changed, and then the whole array is written
        // back. Nothing is saved when no car matches; a null id never matches, because equals is
        // called on the car's own id.
        if (ctx != null) {
            CarInfo[] cars = getMyCarList(ctx);
            if (cars != null && cars.length > 0) {
                for (CarInfo car : cars) {
                    if (car != null && car.getId() != null && car.getId().equals(id)) {
                        DT.debug("updateLicenseStatus find");
                        car.setReview_result(reviewResult);
                        saveMyCarList(ctx, cars);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Epoch milliseconds of the last successful brand fetch, or 0 if none was saved.
     */
    public static long getBrandsCacheTime(Context ctx) {
        return getLong(ctx, CAR_BRAND_CACHE_TIME);
    }

    public static void saveBrandsCacheTime(Context ctx, long time) {
        saveLong(ctx, CAR_BRAND_CACHE_TIME, time);
    }

    public static CarBrand[] getBrandsCache(Context ctx) {
        CarBrand[] list = null;
        String listStr = getString(ctx, CAR_BRAND_CACHE);
        if (!TextUtils.isEmpty(listStr)) {
            list = new Gson().fromJson(listStr, CarBrand[].class);
        }
        return list;
    }

    public static void saveBrandsCache(Context ctx, CarBrand[] cars) {
        saveString(ctx, CAR_BRAND_CACHE, new Gson().toJson(cars));
    }

    /**
     * Each brand has its own timestamp, so one brand's series can be fresh while another's has
     * expired.
     */
    public static long getSeriesCacheTime(Context ctx, String brandId) {
        return getLong(ctx, CAR_SERIES_CACHE_TIME + brandId);
    }

    public static void saveSeriesCacheTime(Context ctx, String brandId, long time) {
        saveLong(ctx, CAR_SERIES_CACHE_TIME + brandId, time);
    }

    public static CarSeries[] getSeriesCache(Context ctx, String brandId) {
        CarSeries[] list = null;
        String listStr = getString(ctx, CAR_SERIES_CACHE + brandId);
        if (!TextUtils.isEmpty(listStr)) {
            list = new Gson().fromJson(listStr, CarSeries[].class);
        }
        return list;
    }

    public static void saveSeriesCache(Context ctx, String brandId, CarSeries[] cars) {
        saveString(ctx, CAR_SERIES_CACHE + brandId, new Gson().toJson(cars));
    }

    /**
     * Timestamp per series id, checked the same way as the brand and series timestamps.
     */
    public static long getModelCacheTime(Context ctx, String seriesId) {
        return getLong(ctx, CAR_MODEL_CACHE_TIME + seriesId);
    }

    public static void saveModelCacheTime(Context ctx, String seriesId, long time) {
        saveLong(ctx, CAR_MODEL_CACHE_TIME + seriesId, time);
    }

    public static CarModel[] getModelCache(Context ctx, String seriesId) {
        CarModel[] list = null;
        String listStr = getString(ctx, CAR_MODEL_CACHE + seriesId);
        if (!TextUtils.isEmpty(listStr)) {
            list = new Gson().fromJson(listStr, CarModel[].class);
        }
        return list;
    }

    public static void saveModelCache(Context ctx, String seriesId, CarModel[] cars) {
        saveString(ctx, CAR_MODEL_CACHE + seriesId, new Gson().toJson(cars));
    }

    /**
     * 从服务器获取我的车辆信息，并缓存到本地
     */
    public static void getMyCarList(final Context ctx, final OnCarListsListener listener) {
        // No cache check here: every call sends a POST, using the member's car-list parameters.
        DT.debug("###############getMyCarList#######################");
        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_car_select);
        MyHttpRequest<CarInfo[]> request = new MyHttpRequest<CarInfo[]>(ctx);
        request.setMap(MyParamsSet.mycarList(ctx));
        request.sendPostRequest(url, CarInfo[].class, new MyCallBack<CarInfo[]>() {
            @Override
            public void onSuccess(CarInfo[] data, String message) {
                DT.debug("getCarList onSuccess:");
                if (data != null && data.length > 0) {
                    for (CarInfo car : data) {
                        DT.debug("car id:" + car.getId());
                        DT.debug("car name:" + car.getPlate_no());
                    }
                }
                // The listener is only called from onSuccess, so on a failed request it gets no
                // callback.
                if (listener != null) {
                    listener.onFinish(data);
                }
                // The reply is saved even when it is null or empty, and this overwrites the stored
                // list. Saving happens after the listener runs, so a listener that calls
                // getMyCarList(ctx) inside onFinish still reads the old list.
                saveMyCarList(ctx, data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DT.debug("getCarList onFinish ");
            }
        });
    }

    /**
     * 获取车辆品牌列表，缓存24小时
     *
     * @param ctx
     * @param listener
     */
    public static void getCarBrandList(final Context ctx, final OnCarBrandListener listener) {
        long now = System.currentTimeMillis();
        // Example: a timestamp saved 10 hours ago gives 36,000,000 < 86,400,000, so the cache is
        // used. With no timestamp saved, the difference is the whole epoch time, so the server is
        // asked. A fresh timestamp with a missing or empty cached array also falls through to the
        // request below.
        if ((now - getBrandsCacheTime(ctx)) < CACHE_INVALID_TIME) {//在缓存有效期内，使用缓存数据
            DT.debug("在缓存有效期内，使用缓存数据");
            CarBrand[] cars = getBrandsCache(ctx);
            if (cars != null && cars.length > 0) {
                DT.debug("缓存数据 ok");
                if (listener != null) {
                    listener.onFinish(cars);
                }
                return;
            }
        } else {
            DT.debug("缓存数据已经失效");
        }

        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_car_brand);
        MyHttpRequest<CarBrand[]> request = new MyHttpRequest<CarBrand[]>(ctx);
        request.setMap(MyParamsSet.carBrandParams(ctx));
        request.sendPostRequest(url, CarBrand[].class, new MyCallBack<CarBrand[]>() {
            @Override
            public void onSuccess(CarBrand[] data, String message) {
                DT.debug("getCarBrandList onSuccess:");
                // The listener gets the reply even if it is null or empty. Only a non-empty reply
                // is cached and timestamped, so an empty answer leaves the earlier cache and time
                // as they were.
                if (listener != null) {
                    listener.onFinish(data);
                }
                if (data != null && data.length > 0) {
                    DT.debug("缓存数据到本地");
                    saveBrandsCache(ctx, data);
                    saveBrandsCacheTime(ctx, System.currentTimeMillis());
                }
            }

            @Override
            public void onFailed(String code, String errMessage) {
                super.onFailed(code, errMessage);
                DT.debug("getCarBrandList onFailed code " + code + "  " + errMessage);
            }
        });
    }

    /**
     * 获取车系
     *
     * @param ctx
     * @param brandId
     * @param listener
     */
    public static void getCarSeriesList(final Context ctx, final String brandId, final OnCarSeriesListener listener) {
        long now = System.currentTimeMillis();
        // Same one-day rule as for brands, but timed and cached per brand id, so each brand is
        // checked on its own.
        if ((now - getSeriesCacheTime(ctx, brandId)) < CACHE_INVALID_TIME) {//在缓存有效期内，使用缓存数据
            DT.debug("在缓存有效期内，使用缓存数据 brandId:" + brandId);
            CarSeries[] cars = getSeriesCache(ctx, brandId);
            if (cars != null && cars.length > 0) {
                DT.debug("车系 series 缓存数据 ok 直接返回");
                if (listener != null) {
                    listener.onFinish(cars);
                }
                return;
            }
        }


        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_car_series);
        MyHttpRequest<CarSeries[]> request = new MyHttpRequest<CarSeries[]>(ctx);
        request.setMap(MyParamsSet.carSeriesParams(ctx, brandId));
        request.sendPostRequest(url, CarSeries[].class, new MyCallBack<CarSeries[]>() {
            @Override
            public void onSuccess(CarSeries[] data, String message) {
                DT.debug("getCarSeriesList onSuccess:");
                if (listener != null) {
                    listener.onFinish(data);
                }
                // Cached under this brand id only; other brands' series caches are left alone.
                if (data != null && data.length > 0) {
                    DT.debug("缓存数据到本地 brandId:" + brandId);
                    saveSeriesCache(ctx, brandId, data);
                    saveSeriesCacheTime(ctx, brandId, System.currentTimeMillis());
                }
            }

            @Override
            public void onFailed(String code, String errMessage) {
                super.onFailed(code, errMessage);
                DT.debug("getCarSeriesList onFailed code " + code + " -- " + errMessage);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DT.debug("getCarSeriesList onFinish code ");
            }
        });
    }

    /**
     * 获取车型models
     *
     * @param ctx
     * @param seriesId
     * @param listener
     */
    public static void getCarModelsList(final Context ctx, final String seriesId, final OnCarModelListener listener) {
        long now = System.currentTimeMillis();
        // Same one-day rule, timed and cached per series id.
        if ((now - getModelCacheTime(ctx, seriesId)) < CACHE_INVALID_TIME) {//在缓存有效期内，使用缓存数据
            DT.debug("在缓存有效期内，使用缓存数据 seriesId:" + seriesId);
            CarModel[] cars = getModelCache(ctx, seriesId);
            if (cars != null && cars.length > 0) {
                DT.debug("车型 models 缓存数据 ok 直接返回");
                if (listener != null) {
                    listener.onFinish(cars);
                }
                return;
            }
        }


        String url = Constans.serverUrl + ctx.getResources().getString(R.string.api_car_models);
        MyHttpRequest<CarModel[]> request = new MyHttpRequest<CarModel[]>(ctx);
        request.setMap(MyParamsSet.carModelParams(ctx, seriesId));
        request.sendPostRequest(url, CarModel[].class, new MyCallBack<CarModel[]>() {
            @Override
            public void onSuccess(CarModel[] data, String message) {
                DT.debug("getCarModelsList onSuccess:");
                if (listener != null) {
                    listener.onFinish(data);
                }
                // An empty model list is handed to the listener but not cached, so the next call
                // for this series asks the server again.
                if (data != null && data.length > 0) {
                    DT.debug("缓存数据到本地 seriesId:" + seriesId);
                    saveModelCache(ctx, seriesId, data);
                    saveModelCacheTime(ctx, seriesId, System.currentTimeMillis());
                }
            }

            @Override
            public void onFailed(String code, String errMessage) {
                super.onFailed(code, errMessage);
                DT.debug("getCarModelsList onFailed code " + code + " -- " + errMessage);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DT.debug("getCarModelsList onFinish code ");
            }
        });
    }

    /**
     * 获取车辆列表的监听器 onFinish(CarInfo[] carInfos) 返回车辆列表
     */
    public interface OnCarListsListener {
        void onFinish(CarInfo[] carInfos);
    }

    /**
     * 获取车辆品牌的监听器
     */
    public interface OnCarBrandListener {
        void onFinish(CarBrand[] brands);
    }

    /**
     * 获取车系的监听器
     */
    public interface OnCarSeriesListener {
        void onFinish(CarSeries[] series);
    }

    /**
     * 获取车型的监听器
     */
    public interface OnCarModelListener {
        void onFinish(CarModel[] models);
    }
}
