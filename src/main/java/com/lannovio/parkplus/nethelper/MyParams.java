/*
 * Collects the request parameters for one service call in a string map, seeded with fixed client
 * fields, the given service name and a timestamp taken once at construction.
 */
package com.lannovio.parkplus.nethelper;

import com.lannovio.parkplus.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class MyParams {
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 *  服务名称
	 * @param service
	 */
	public MyParams(String service){
		map.put("charset", "UTF-8");
		map.put("client_id", "PARKS_ANDROID");
		map.put("mobile_hid", "HUAWEI_MATE8");// 移动设备安全串号
		map.put("service", service); // 服务名称
		map.put("timestamp", DateUtils.getTimeStamp());
		map.put("version", "1.0");
	}
	
	public void put(String key,String value){
		if (map != null) {
			map.put(key,value);
		}
	}
	
	/**
	 * Returns the live map rather than a copy, so later put calls still change a map already
	 * handed out.
	 */
	public Map<String, String> getMap() {
		return map;
	}
	
}
