/*
 * Read-only holder for one series: id, name and image URL have getters only. Serializable, so it
 * can be put into an Intent or Bundle.
 */
package com.lannovio.parkplus.beans;

import java.io.Serializable;

/**
 * A series of a car brand (parkplus.select.carseries).
 */
public class CarSeries implements Serializable {

    private String id;
    private String name;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
