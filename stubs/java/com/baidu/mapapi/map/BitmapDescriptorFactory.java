// Stand-in for the Baidu map SDK's marker image factory; it keeps its own copy, as callers recycle the source.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            return null;
        }
        return new BitmapDescriptor(image.copy(Bitmap.Config.ARGB_8888, false));
    }
}
