/*
 * Builds small JSON strings with one shared Gson instance. The update methods wrap a single value
 * in a one-key object; for example, getJsonUpdateNickname("Tom") returns {"nickname":"Tom"}. The
 * order methods return fixed arrays of field names. Each call replaces the public static map or
 * list before serializing, so those fields keep only the most recently built payload.
 */
package com.lannovio.parkplus.nethelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetJsonParam {
	public static Map<String,String> map;
	public static List<String> list;
	public static Gson gson;
	static {
		gson = new Gson();
	}
	public static String getJsonUpdatePwd(String pwd){
		map = new HashMap<String,String>();
		map.put("password", pwd);
		return gson.toJson(map);
	}
	public static String getJsonUpdateNickname(String nickname){
		map = new HashMap<String,String>();
		map.put("nickname", nickname);
		return gson.toJson(map);
	}
	public static String getJsonUpdateBirthday(String birthday){
		map = new HashMap<String,String>();
		map.put("birthday", birthday);
		return gson.toJson(map);
	}
	public static String getJsonUpdateGender(String gender){
		map = new HashMap<String,String>();
		map.put("gender", gender);
		return gson.toJson(map);
	}
	public static String getJsonUpdateAddress(String address){
		map = new HashMap<String,String>();
		map.put("address", address);
		return gson.toJson(map);
	}
	/**
	 * ArrayList keeps insertion order, so the result is always the JSON array
	 * ["out_trade_no","total_fee","time_create","business_code","trade_state","pay_wait_time"].
	 */
	public static String getJsonOrderList(){
		list = new ArrayList<String>();
		list.add("out_trade_no");
		list.add("total_fee");
		list.add("time_create");
		list.add("business_code");
		list.add("trade_state");
		list.add("pay_wait_time");
		return gson.toJson(list);
	}
	public static String getJsonOrderDetail(){
		list = new ArrayList<String>();
		list.add("username");
		list.add("total_fee");
		list.add("pay_type");
		return gson.toJson(list);
	}
	/**
	 * Serializes a new empty list, so this always returns "[]".
	 */
	public static String getTradeRecords(){
		list = new ArrayList<String>();
		return gson.toJson(list);
	}
}
