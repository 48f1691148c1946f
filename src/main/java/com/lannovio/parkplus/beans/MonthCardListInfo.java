/*
 * Holds one month card: the park, the plate and its colour, the paying unit and rule, and the card
 * numbers. Only validity can be changed, through setValidity.
 */
package com.lannovio.parkplus.beans;

/**
 * A month card (parkplus.monthcard.query). validity is set on the client from MonthValidDateInfo.
 */
public class MonthCardListInfo {

    private String park_id;
    private String park_name;
    private String plate_no;
    private String plate_color;
    /** "00" 天, "01" 月, "02" 季, "03" 年 */
    private String paid_unit;
    private String paid_rule;
    /**
     * An array that is null when never filled; callers must check it before indexing.
     */
    private String[] card_no_list;
    /**
     * Stays null until setValidity is called.
     */
    private String validity;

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

    public String getPaid_unit() {
        return paid_unit;
    }

    public String getPaid_rule() {
        return paid_rule;
    }

    public String[] getCard_no_list() {
        return card_no_list;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
