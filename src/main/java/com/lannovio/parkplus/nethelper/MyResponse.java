package com.lannovio.parkplus.nethelper;

/**
 * A backend answer: result code, description, the detail text, the detail parsed into T, and the
 * whole raw answer.
 */
public class MyResponse<T> {

    private String biz_result_code;
    private String biz_result_desc;
    private String biz_result_detail;

    T data;
    public String rawJson;

    public MyResponse(String biz_result_code, String biz_result_desc, String biz_result_detail) {
        this.biz_result_code = biz_result_code;
        this.biz_result_desc = biz_result_desc;
        this.biz_result_detail = biz_result_detail;
    }

    public String getBiz_result_code() {
        return biz_result_code;
    }

    public String getBiz_result_desc() {
        return biz_result_desc;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getRawJson() {
        return rawJson;
    }
}
