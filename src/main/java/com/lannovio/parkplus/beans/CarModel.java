package com.lannovio.parkplus.beans;

/**
 * A car model of a series (parkplus.select.carmodel).
 */
public class CarModel {

    private String name;
    /** e.g. "1.6L" */
    private String emission;
    private String product_year;

    public String getName() {
        return name;
    }

    public String getEmission() {
        return emission;
    }

    public String getProduct_year() {
        return product_year;
    }
}
