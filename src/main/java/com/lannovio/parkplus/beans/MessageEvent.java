package com.lannovio.parkplus.beans;

/**
 * An EventBus event: eventType 1-5 are pushes (data is the PushMsg, jsonData the raw detail),
 * 1001 login, 1002 month cards loaded, 1004 balance loaded.
 */
public class MessageEvent<T> {

    private int eventType;
    private T data;
    private String jsonData;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
