/*
 * Serializable record of one vehicle: identifiers such as plate, VIN and engine number,
 * descriptive details, mileage, and two status codes (is_valid and review_result). The static
 * string constants give the expected values for plate color, vehicle type, validity and review
 * state. Because the fields are Strings, comparisons must use equals. isHomeSelect is a local
 * selection flag that Java serialization leaves out.
 */
package com.lannovio.parkplus.beans;

import android.support.annotation.StringDef;

import java.io.Serializable;

public class CarInfo implements Serializable {
    /**
     * Plate color values, written as the characters for blue and yellow.
     */
    public static final transient String PLATE_COLOR_BLUE = "蓝";
    public static final transient String PLATE_COLOR_YELLOW = "黄";

    public static final transient String VEHICLE_TYPE_SMALL = "small";
    public static final transient String VEHICLE_TYPE_BIG = "big";

    /**
     * Values for is_valid: "1" valid, "0" not valid.
     */
    public static final transient String VALID_OK = "1";
    public static final transient String VALID_FAILED = "0";

    /**
     * Review codes 0 default, 1 in progress, 2 failed, 3 passed, 4 invalid; they are strings, so
     * test with REVIEW_OK.equals(value) rather than numerically.
     */
    public static final transient String REVIEW_DEFAULT = "0";
    public static final transient String REVIEW_ING = "1";
    public static final transient String REVIEW_FAILED = "2";
    public static final transient String REVIEW_OK = "3";
    public static final transient String REVIEW_INVALID = "4";

	/**
	 * Fixed UID keeps earlier serialized CarInfo objects readable; changing it makes their
	 * deserialization fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6001222723988007607L;
	private String id;
	private String city;
	private String vin;
	private String engine_no;
	private String brands;
	private String emission;
	private String model;
	private String plate_no;
	private String plate_color;
	private String production_year;
    private String is_valid;
	private String remark;
	/**
	 * Transient, so a deserialized copy always comes back with false.
	 */
	private transient boolean isHomeSelect;
	private String mileage;
	private String review_result;
	private String vehicle_type;

	/**
	 * Limits vehicle_type to the two constants for lint checks on the annotated getter and setter;
	 * at runtime any string is still stored.
	 */
	@StringDef({
		VEHICLE_TYPE_SMALL,
		VEHICLE_TYPE_BIG
	})
	public static @interface VEHICLE_TYPE{}

	public String getMileage() {
		return mileage;
	}
	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
	@VEHICLE_TYPE
	public String getVehicle_type() {
		return vehicle_type;
	}
	/**
	 * Lint flags literals other than VEHICLE_TYPE_SMALL or VEHICLE_TYPE_BIG here; null and values
	 * lint cannot check are stored as given.
	 */
	public void setVehicle_type(@VEHICLE_TYPE String vehicle_type) {
		this.vehicle_type = vehicle_type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPlate_no() {
		return plate_no;
	}
	public void setPlate_no(String plate_no) {
		this.plate_no = plate_no;
	}
	public String getPlate_color() {
		return plate_color;
	}
	public void setPlate_color(String plate_color) {
		this.plate_color = plate_color;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getVin() {
		return vin;
	}
	public void setVin(String vin) {
		this.vin = vin;
	}
	public String getEngine_no() {
		return engine_no;
	}
	public void setEngine_no(String engine_no) {
		this.engine_no = engine_no;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public boolean isHomeSelect() {
		return isHomeSelect;
	}
	public void setIsHomeSelect(boolean isHomeSelect) {
		this.isHomeSelect = isHomeSelect;
	}
	public String getBrands() {
		return brands;
	}
	public void setBrands(String brands) {
		this.brands = brands;
	}
	public String getEmission() {
		return emission;
	}
	public void setEmission(String emission) {
		this.emission = emission;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getProduction_year() {
		return production_year;
	}
	public void setProduction_year(String production_year) {
		this.production_year = production_year;
	}
	public String getIs_valid() {
		return is_valid;
	}
	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}
	public String getReview_result() {
		return review_result;
	}
	public void setReview_result(String review_result) {
		this.review_result = review_result;
	}


}
