package com.lannovio.parkplus.beans;

/**
 * Push bizCode 4: the licence review result of a car. code 0 passed, -1 rejected.
 */
public class PushLicense {

    private String id;
    private String plate_no;
    private String message;
    private int code;

    public String getId() {
        return id;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
