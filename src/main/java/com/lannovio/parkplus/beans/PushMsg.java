/*
 * Generic push message envelope: the int bizCode selects the message kind and bizDetail carries a
 * payload of type T, along with a timestamp and charset.
 */
package com.lannovio.parkplus.beans;

public class PushMsg<T> {

    /**
     * Codes 1–4 match MsgInfo's CODE_ constants; 5 exists only here.
     */
    public static final transient int CODE_ENTRY = 1;
    public static final transient int CODE_LEAVE = 2;
    public static final transient int CODE_MONTHCARD_EXPIRE = 3;
    public static final transient int CODE_LICENCE = 4;
    public static final transient int CODE_WITHDRAW = 5;

    /**
     * If never set, bizCode is 0, a value none of the constants use, and timestamp is 0.
     */
    int bizCode;
    T bizDetail;
    long timestamp;
    String charset;

    public int getBizCode() {
        return bizCode;
    }

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public T getBizDetail() {
        return bizDetail;
    }

    public void setBizDetail(T bizDetail) {
        this.bizDetail = bizDetail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
