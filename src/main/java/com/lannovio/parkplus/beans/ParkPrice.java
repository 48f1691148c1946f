package com.lannovio.parkplus.beans;

/**
 * One line of a park's price rules (ParkInfo.park_rule_detail).
 */
public class ParkPrice {

    private String type;
    private String time;
    private String price;

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getPrice() {
        return price;
    }
}
