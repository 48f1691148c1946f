package com.lannovio.parkplus.beans;

/**
 * A car parked without a month card (parkplus.nocard.query). biz_type is set on the client:
 * "tc" 临停需付费, "yc" 月卡用户.
 */
public class NocardParkingInfo {

    private String park_id;
    private String park_name;
    private String plate_no;
    private String plate_color;
    /** yyyy-MM-dd HH:mm:ss */
    private String entry_time;
    private String biz_type;

    public String getPark_id() {
        return park_id;
    }

    public String getPark_name() {
        return park_name;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public String getPlate_color() {
        return plate_color;
    }

    public String getEntry_time() {
        return entry_time;
    }

    public String getBiz_type() {
        return biz_type;
    }

    public void setBiz_type(String biz_type) {
        this.biz_type = biz_type;
    }
}
