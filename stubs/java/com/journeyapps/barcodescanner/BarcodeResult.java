// Stand-in for the scanner module's BarcodeResult: a zxing Result and the frame it came from.
package com.journeyapps.barcodescanner;

import com.google.zxing.Result;

public class BarcodeResult {
    protected Result mResult;
    protected SourceData sourceData;

    public BarcodeResult(Result result, SourceData sourceData) {
        this.mResult = result;
        this.sourceData = sourceData;
    }

    public String getText() {
        return mResult.getText();
    }

    @Override
    public String toString() {
        return mResult.getText();
    }
}
