// Stand-in for the scanner module's DefaultDecoderFactory: a Decoder over zxing's MultiFormatReader with the given hints.
package com.journeyapps.barcodescanner;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.EnumMap;
import java.util.Map;

public class DefaultDecoderFactory {

    public DefaultDecoderFactory() {
    }

    public Decoder createDecoder(Map<DecodeHintType, ?> baseHints) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        return new Decoder(reader);
    }
}
