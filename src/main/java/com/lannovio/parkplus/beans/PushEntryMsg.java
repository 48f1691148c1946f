package com.lannovio.parkplus.beans;

/**
 * Push bizCode 1: a car entered a park.
 */
public class PushEntryMsg {

    private String park_name;
    private String plate_no;

    public String getPark_name() {
        return park_name;
    }

    public String getPlate_no() {
        return plate_no;
    }
}
