// Stand-in for the WeChat SDK's WXAPIFactory (billing): requests are accepted, answers stay unpaid (no result).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** The last request an app handed to WeChat (what the host sees of it). */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Accepted; the payment is never completed, so no response comes back.
                lastReq = req;
                return true;
            }
        };
    }
}
