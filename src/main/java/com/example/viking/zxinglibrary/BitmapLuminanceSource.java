/*
 * The constructor reads every pixel of the bitmap once into an int array and hands it to an
 * RGBLuminanceSource. getRow and getMatrix pass straight through to that source. The bitmap itself
 * is not kept after construction.
 */
package com.example.viking.zxinglibrary;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * A zxing LuminanceSource over a Bitmap's pixels; zxing's (final) RGBLuminanceSource does the work.
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private final RGBLuminanceSource source;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels(bitmap));
    }

    private static int[] pixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 640×480 bitmap needs 307,200 ints.
        int[] pixels = new int[width * height];
        // A stride equal to the width packs the rows with no gaps, one row after another in the
        // array.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
