package com.lannovio.parkplus.beans;

/**
 * Push bizCode 3: a month card is about to expire.
 */
public class PushMonthCardExpire {

    private String plate_no;
    private String park_name;

    public String getPlate_no() {
        return plate_no;
    }

    public String getPark_name() {
        return park_name;
    }
}
