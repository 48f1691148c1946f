// Stand-in for Umeng push's UmengRegistrar: the device token PushAgent got on enable ("" before).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        String token = PushAgent.getInstance(context).getRegistrationId();
        return token == null ? "" : token;
    }
}
