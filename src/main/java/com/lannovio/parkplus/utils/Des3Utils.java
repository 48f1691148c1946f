/*
 * Encrypts text with Triple DES in ECB mode with PKCS5 padding under the fixed KEY and returns the
 * result as Base64 without line breaks; each call builds its own cipher, so nothing is shared
 * between calls.
 */
package com.lannovio.parkplus.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding) of the UTF-8 text, Base64 NO_WRAP. The backend decrypts with the
 * same key.
 */
public class Des3Utils {

    public static final String KEY = "ParkPlusStandInDes3Key24";
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    public static String encode(Context ctx, String plainText) throws Exception {
        // DESedeKeySpec uses the first 24 bytes of the key's UTF-8 bytes and throws
        // InvalidKeyException if there are fewer.
        DESedeKeySpec spec = new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
