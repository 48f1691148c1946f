// Stand-in for the scanner module's DecoderResultPointCallback: passes zxing's possible points to its Decoder.
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public class DecoderResultPointCallback implements ResultPointCallback {
    private Decoder decoder;

    public DecoderResultPointCallback() {
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        if (decoder != null) {
            decoder.foundPossibleResultPoint(point);
        }
    }
}
