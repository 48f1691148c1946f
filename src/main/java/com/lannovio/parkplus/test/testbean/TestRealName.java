package com.lannovio.parkplus.test.testbean;

/**
 * Real name and ID number kept by TestData.
 */
public class TestRealName {

    private String name;
    private String idCard;
}
