// Stand-in for the Baidu map SDK's hand-off to the installed Baidu Map app (a route intent to its package).
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

    /**
     * Returns false when the Baidu Map app is not there to take the route.
     */
    public static boolean openBaiduMapNavi(NaviParaOption para, Context context) {
        String uri = "baidumap://map/direction?mode=driving&coord_type=bd09ll"
                + "&origin=latlng:" + para.startPoint.latitude + "," + para.startPoint.longitude + "|name:" + para.startName
                + "&destination=latlng:" + para.endPoint.latitude + "," + para.endPoint.longitude + "|name:" + para.endName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.baidu.BaiduMap");
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
