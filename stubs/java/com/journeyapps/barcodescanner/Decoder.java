// Stand-in for the scanner module's Decoder: runs a zxing Reader over a LuminanceSource, null when nothing is found.
package com.journeyapps.barcodescanner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

public class Decoder {
    private final Reader reader;

    public Decoder(Reader reader) {
        this.reader = reader;
    }

    public Result decode(LuminanceSource source) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            if (reader instanceof MultiFormatReader) {
                return ((MultiFormatReader) reader).decodeWithState(bitmap);
            }
            return reader.decode(bitmap);
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** Called through DecoderResultPointCallback; nothing reads the points, so none are kept. */
    public void foundPossibleResultPoint(ResultPoint point) {
    }
}
