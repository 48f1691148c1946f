// Stand-in for Umeng push's UMessage: a pushed message; `custom` holds a custom message's text (JSON here).
package com.umeng.message.entity;

public class UMessage {
    public String custom;
    public String title;
    public String text;

    public UMessage() {
    }
}
