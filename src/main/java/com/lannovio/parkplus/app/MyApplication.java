/*
 * Sets up process-wide services when the app process starts and keeps a list of registered
 * activities. onCreate installs StrictMode policies, stores the singleton, writes the merchant id
 * into Constans and builds one shared Volley queue. It then starts Fresco, the Baidu map SDK and
 * Umeng push, in that order. activityList is private, filled by addActivity and shrunk one by one
 * by removeActivity(Activity).
 */
package com.lannovio.parkplus.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lannovio.parkplus.manager.UmengPush;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.LinkedList;

public class MyApplication extends Application {

    DebugTool DT = DebugTool.getLogger(MyApplication.class);

    private LinkedList<Activity> activityList = new LinkedList<>();
    private static MyApplication instance;
    public RequestQueue mRequestQueue = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed first so that disk, network and custom slow calls made on the main thread by
        // the initializations below are logged and flash the screen.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectCustomSlowCalls().detectDiskReads().detectDiskWrites()
                        .detectNetwork().penaltyLog().penaltyFlashScreen().build()
        );

        // Reports SQLite and Closeable objects that are garbage-collected without being closed, by
        // logging only.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                        .penaltyLog().build()
        );

        // Set before the SDKs start, so getInstance returns this object from here on.
        instance = this;

        // Written into a static field of Constans, so code running after application start reads
        // this value.
        Constans.BRASADEX_MERID = "YOUR_MERCHANT_ID"; //商户号

        // One queue for the whole process, reachable as getInstance().mRequestQueue.
        mRequestQueue = Volley.newRequestQueue(this);

        Fresco.initialize(getApplicationContext());

        SDKInitializer.initialize(getApplicationContext());

        initUmengPush();//友盟推送
    }

    /**
     * 友盟消息推送初始化
     */
    private void initUmengPush(){
        // Custom messages go to UmengPush.onReceiveMsg with the application context instead of the
        // context passed in. Notification messages keep the library's default handling through
        // super and are then only logged.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                DT.debug("initUmengPush dealWithCustomMessage");
                UmengPush.onReceiveMsg(getApplicationContext(), msg);
            }
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
                Log.d("umengdemo", "dealWithNotificationMessage");
            }
        };

        //初始化PushAgent
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setMessageHandler(messageHandler);
        mPushAgent.setDebugMode(false);
    }

    /**
     * Synchronized so concurrent callers see a consistent static field.
     */
    public static synchronized MyApplication getInstance(){
        if(null == instance)
            instance = new MyApplication();
        return instance;
    }

    /**
     * Appends to the end, so getLastActivity returns the one added most recently; adding the same
     * activity twice stores it twice.
     */
    public void addActivity(Activity activity){
        activityList.add(activity);
    }

    /**
     * Finishes every non-null registered activity, then System.exit(0) in finally ends the process
     * even if a finish call throws.
     */
    public void removeActivity(){
        try{
            for(Activity activity:activityList){
                if(null != activity)
                    activity.finish();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            System.exit(0);
        }
    }

    /**
     * Removes the first occurrence of act; an activity that is not in the list leaves the list
     * unchanged.
     */
    public void removeActivity(Activity act){
        try{
            if(activityList != null && activityList.size() > 0)
                activityList.remove(act);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the newest activity still in the list, or null when the list is empty.
     */
    public Activity getLastActivity(){
        try{
            if(activityList != null && activityList.size() > 0)
                return activityList.getLast();
        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Asks for a garbage collection after the framework's own low-memory handling.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
}
