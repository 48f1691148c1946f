// Stand-in for Umeng push's IUmengRegisterCallback: told the device token once push is enabled.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
