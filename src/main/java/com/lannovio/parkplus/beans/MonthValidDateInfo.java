/*
 * Read-only holder for the validity of one month card. Park id, plate number and plate colour
 * identify the card, and valid_date carries the date as text.
 */
package com.lannovio.parkplus.beans;

/**
 * The validity of a month card (parkplus.monthcard.detail).
 */
public class MonthValidDateInfo {

    private String park_id;
    private String plate_no;
    private String plate_color;
    /** yyyy-MM-dd */
    private String valid_date;

    public String getPark_id() {
        return park_id;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public String getPlate_color() {
        return plate_color;
    }

    public String getValid_date() {
        return valid_date;
    }
}
