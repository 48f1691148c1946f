// Stand-in for the scanner module's BarcodeCallback: receives decoded codes from CompoundBarcodeView.
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);

    void possibleResultPoints(List<ResultPoint> resultPoints);
}
