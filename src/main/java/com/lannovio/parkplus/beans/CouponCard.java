/*
 * Serializable holder for a coupon card's park id, paid unit, plate number and park name, all as
 * strings.
 */
package com.lannovio.parkplus.beans;

import java.io.Serializable;

public class CouponCard implements Serializable{

	private static final long serialVersionUID = 7617388822221536585L;
	
	private String park_id;
	private String paid_unit;
	private String plate_no;
	private String park_name;
	
}
