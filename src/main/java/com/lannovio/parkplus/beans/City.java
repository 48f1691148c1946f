package com.lannovio.parkplus.beans;

/**
 * A city of a province (city list).
 */
public class City {

    private String name;

    public String getName() {
        return name;
    }
}
