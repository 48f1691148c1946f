// Stand-in for Umeng push's PushAgent: keeps enabled state, token and handler; the host delivers via deliver().
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private boolean enabled;
    private String registrationId;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One agent per application context (a new application gets a fresh agent). */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Enables push; the callback gets the device token on the main looper. */
    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            final String token = registrationId;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(token);
                }
            });
        }
    }

    public void disable() {
        enabled = false;
    }

    public void setPushCheck(boolean pushCheck) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setExclusiveAlias(String alias, String aliasType) {
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Host entry (call on the main thread): hands a pushed message to the app's handler, a custom
     * message (custom set) to dealWithCustomMessage, any other to dealWithNotificationMessage.
     * Returns false, delivering nothing, while push is disabled or no handler is set.
     */
    public boolean deliver(Context context, UMessage msg) {
        if (!enabled || messageHandler == null) {
            return false;
        }
        Context ctx = context != null ? context : this.context;
        if (msg.custom != null) {
            messageHandler.dealWithCustomMessage(ctx, msg);
        } else {
            messageHandler.dealWithNotificationMessage(ctx, msg);
        }
        return true;
    }
}
