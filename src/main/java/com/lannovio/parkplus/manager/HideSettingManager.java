/*
 * Stores hidden server choices in a private SharedPreferences file named hide_setting: an int
 * server type and a server URL. Each value is written with a synchronous commit. When nothing is
 * stored, the reads fall back to values based on Constans.serverUrl.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannovio.parkplus.utils.Constans;

/**
 * 用来设置隐藏的功能
 */
public class HideSettingManager {
      //隐藏的设置用的SharedPreferences的名称
    private final static String HIDE_SETTING = "hide_setting";

    /**
     * 服务器的类型
     */
    private final static String SERVER_TYPE = "server_type";
    public final static int PRODUCT_SERVER = 0;
    public final static int TEST_SERVER = 1;

    //设置服务器的地址
    private final static String SERVER_URL = "server_url";

    /**
     * 设置要使用哪个服务器
     * @param activity
     * @param serverType
     */
    public static void setServerType(Context activity, int serverType){
        if(activity!=null){
            SharedPreferences sp = activity.getSharedPreferences(HIDE_SETTING, Context.MODE_PRIVATE);
            sp.edit().clear();
            // commit() writes this one key synchronously. SERVER_URL in the same file is left as
            // it was.
            sp.edit().putInt(SERVER_TYPE, serverType).commit();
        }
    }

    /**
     * 获取当前要使用的是哪个服务器的类型
     */
    public static int getServerType(Context activity){
        // A null context gives PRODUCT_SERVER.
        int serverType = PRODUCT_SERVER;
        if(activity!=null){
            SharedPreferences sp = activity.getSharedPreferences(HIDE_SETTING, Context.MODE_PRIVATE);
            // The default for a missing key follows the configured URL: the test URL gives
            // TEST_SERVER and the product URL gives PRODUCT_SERVER. If it matches neither,
            // PRODUCT_SERVER is returned without reading the stored value.
            if (Constans.serverUrl.equals(Constans.test_serverUrl)){
                serverType = sp.getInt(SERVER_TYPE, TEST_SERVER);
            }else if (Constans.serverUrl.equals(Constans.product_serverUrl)){
                serverType = sp.getInt(SERVER_TYPE, PRODUCT_SERVER);
            }
        }
        return serverType;
    }


    /**
     * 设置要检查的服务器
     * @param activity
     * @param serverUrl
     */
    public static void setServerUrl(Context activity, String serverUrl){
        if(activity!=null){
            SharedPreferences sp = activity.getSharedPreferences(HIDE_SETTING, Context.MODE_PRIVATE);
            sp.edit().clear();
            // Only SERVER_URL is written, and SERVER_TYPE stays as it was.
            sp.edit().putString(SERVER_URL, serverUrl).commit();
        }
    }

    /**
     * 获取要检查的serverUrl
     * @param activity
     */
    public static String getServerUrl(Context activity){
        String serverUrl = null;
        if(activity!=null){
            SharedPreferences sp = activity.getSharedPreferences(HIDE_SETTING, Context.MODE_PRIVATE);
            // The result is null only when the context is null. Otherwise it is the stored URL, or
            // Constans.serverUrl when none was saved.
            serverUrl = sp.getString(SERVER_URL,Constans.serverUrl);
        }
        return serverUrl;
    }


}
