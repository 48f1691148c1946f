/*
 * Builds canned responses and holds boolean test switches in the "test_simulation_pref" preference
 * file, which is separate from TestData's file. mockParkInfos generates random parking lots around
 * a coordinate and serializes them with Gson, and getResponseJson wraps that JSON into a
 * MyResponse. saveBoolean and getBoolean back the switches toggled by MockActivity.
 */
package com.lannovio.parkplus.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannovio.parkplus.beans.ParkInfo;
import com.lannovio.parkplus.nethelper.MyResponse;
import com.lannovio.parkplus.utils.DebugTool;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 模拟数据
 */
public class MockData {
	static DebugTool DT = DebugTool.getLogger(MockData.class);

	private static final String PREF_FILE = "test_simulation_pref";
	public static final String PARK_INFO = "PARK_INFO";
	public static final String CAR_CERTIFY = "CAR_CERTIFY";


	public static <T> MyResponse<T> mock(Context context, String api, Map<String, String> mapParams, Class<T> clazz) {
		MyResponse<T> result = null;
		return result;
	}

	private static <T> MyResponse<T> mockParkInfos(Class<T> clazz, String latitude, String longitude, String distance) {
		// Coordinates are parsed with Double.valueOf, so non-numeric text throws
		// NumberFormatException; size ranges from 0 to 9, so an empty array is possible.
		double la = Double.valueOf(latitude);
		double lo = Double.valueOf(longitude);
		int size = (int) (Math.random() * 10);
		ParkInfo[] infos = new ParkInfo[size];
		ParkInfo info;
		for (int i = 0; i < infos.length; i++) {
			info = new ParkInfo();
			info.setId(String.valueOf(i + 1));
			info.setPark_name("模拟停车场" + (i + 1));
			// The factor stays within 10/300000 of 1, so for a latitude of 40 each lot lands
			// within about 0.0013 degrees of the centre.
			info.setLat((la * (300000 * 1 + Math.random() * 20 - 10)) / (300000 * 1)); // 在中心位置按一定规则产生随机数
			info.setLng((lo * (300000 * 1 + Math.random() * 20 - 10)) / (300000 * 1));
			info.setLeft_space(Double.valueOf((Math.random() * 100)).intValue() + ""); // 100以内
			info.setPark_rule((int) (Math.random() * 19 + 1) + "元/小时"); // 1~19
			infos[i] = info;
		}
		return getResponseJson(clazz, new Gson().toJson(infos));
	}

	/**
	 * 模拟车辆认证状态
	 *
	 * @param context
	 */
	public static void mockCarCertifyStatus(Context context) {
	}

	private static <T> MyResponse<T> getResponseJson(Class<T> clazz, String dataStr) {
		MyResponse<T> myResponse = null;
		// Null or empty text yields null; otherwise clazz must match the JSON shape, so the park
		// array from mockParkInfos needs an array class such as ParkInfo[].
		if (!TextUtils.isEmpty(dataStr)) {
			myResponse = new MyResponse<>("0", "simulation data", dataStr);
			myResponse.setData(new Gson().fromJson(dataStr, clazz));
			// rawJson holds the whole response, parsed data included, serialized back to JSON.
			myResponse.rawJson = new Gson().toJson(myResponse);
		}
		return myResponse;
	}

	public static void saveBoolean(Context activity, String key, boolean value) {
		// A null context or empty key skips the write; commit writes synchronously.
		if (activity != null && !TextUtils.isEmpty(key)) {
			SharedPreferences sp = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
			sp.edit().putBoolean(key, value).commit();
		}
	}

	public static boolean getBoolean(Context activity, String key) {
		boolean result = false;
		// A null context, an empty key or a key never saved all read as false.
		if (activity != null && !TextUtils.isEmpty(key)) {
			SharedPreferences sp = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
			result = sp.getBoolean(key, false);
		}
		return result;
	}
}
