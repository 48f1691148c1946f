// Stand-in for the scanner module's SourceData: one camera frame (pixel data, size, format, rotation).
package com.journeyapps.barcodescanner;

public class SourceData {
    private final byte[] data;
    private final int dataWidth;
    private final int dataHeight;
    private final int imageFormat;
    private final int rotation;

    public SourceData(byte[] data, int dataWidth, int dataHeight, int imageFormat, int rotation) {
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.imageFormat = imageFormat;
        this.rotation = rotation;
    }
}
