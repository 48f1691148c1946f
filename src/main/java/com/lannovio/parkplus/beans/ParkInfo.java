/*
 * Describes one parking location: name, address, coordinates, space counts, free time, a pricing
 * summary and detailed ParkPrice rules, images, region ids, a cap price and a type. Counts and
 * prices are strings, and lat/lng are doubles that stay 0.0 if never set. distance is transient,
 * so serializers that honor the modifier skip it, and it is filled through setDistance.
 */
package com.lannovio.parkplus.beans;

public class ParkInfo {

	/**
	 * Type codes for park_type; compare with equals, since park_type is a String.
	 */
	public static final transient String TYPE_PARK = "1";
	public static final transient String TYPE_STATION = "2";
	
	private String id;
	/**
	 * Float that stays 0 until setDistance is called.
	 */
	private transient float distance;//to my dest
	private String park_name;
	private String free_time;
	private String total_space;
	private String left_space;
	private String park_rule;//收费规则简述
	private String park_address;
	private ParkPrice[] park_rule_detail;//收费规则详述
	private String park_province;//province_id
	private String park_city;//city_id
	/**
	 * Plain doubles: a missing value reads as 0.0, the same as a real coordinate of zero.
	 */
	private double lat;
	private double lng;
	/**
	 * Like park_rule_detail, stored and returned by reference, so a caller who edits the returned
	 * array changes this object; it may be null.
	 */
	private String[] park_img;
	private String top_limit_amount;//封顶价
	private String park_type; //停车场类型

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public String getPark_name() {
		return park_name;
	}
	public void setPark_name(String park_name) {
		this.park_name = park_name;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getPark_rule() {
		return park_rule;
	}
	public void setPark_rule(String park_rule) {
		this.park_rule = park_rule;
	}
	public String getLeft_space() {
		return left_space;
	}
	public void setLeft_space(String left_space) {
		this.left_space = left_space;
	}
	public String getPark_address() {
		return park_address;
	}
	public void setPark_address(String park_address) {
		this.park_address = park_address;
	}
	public String[] getPark_img() {
		return park_img;
	}
	public void setPark_img(String[] park_img) {
		this.park_img = park_img;
	}
	public ParkPrice[] getPark_rule_detail() {
		return park_rule_detail;
	}
	public void setPark_rule_detail(ParkPrice[] park_rule_detail) {
		this.park_rule_detail = park_rule_detail;
	}
	public String getTotal_space() {
		return total_space;
	}
	public void setTotal_space(String total_space) {
		this.total_space = total_space;
	}
	public String getPark_province() {
		return park_province;
	}
	public void setPark_province(String park_province) {
		this.park_province = park_province;
	}
	public String getPark_city() {
		return park_city;
	}
	public void setPark_city(String park_city) {
		this.park_city = park_city;
	}
	public String getFree_time() {
		return free_time;
	}
	public void setFree_time(String free_time) {
		this.free_time = free_time;
	}
	public String getTop_limit_amount() {
		return top_limit_amount;
	}
	public void setTop_limit_amount(String top_limit_amount) {
		this.top_limit_amount = top_limit_amount;
	}
	public String getPark_type() {
		return park_type;
	}
	public void setPark_type(String park_type) {
		this.park_type = park_type;
	}
	
}
