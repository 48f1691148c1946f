/*
 * One entry in a region list: id, name, parent province id, pinyin, letter, type and government
 * code, plus a flag for child cities. The fields are package-private, so classes in this package
 * can also set them directly.
 */
package com.lannovio.parkplus.beans;

public class Province {

	/**
	 * Values for province_type; compare with equals, since it is a String.
	 */
	public static final String TYPE_MAIN = "main";
	public static final String TYPE_PROVINCE = "province";
	public static final String TYPE_SPECIAL = "special";
	
	String id;// 城市id
    String name;// 城市名称
    boolean hasCity;// 是否有下级城市
    String province_id;// 上级省份id
    String en;// 英文拼音
    String letter;
    String province_type;
    String gov_code;
    
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Bean-style getter for the boolean field hasCity, which is false unless set.
	 */
	public boolean isHasCity() {
		return hasCity;
	}
	public void setHasCity(boolean hasCity) {
		this.hasCity = hasCity;
	}
	public String getProvince_id() {
		return province_id;
	}
	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}
	public String getEn() {
		return en;
	}
	public void setEn(String en) {
		this.en = en;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String getProvince_type() {
		return province_type;
	}
	public void setProvince_type(String province_type) {
		this.province_type = province_type;
	}
	public String getGov_code() {
		return gov_code;
	}
	public void setGov_code(String gov_code) {
		this.gov_code = gov_code;
	}
    
}
