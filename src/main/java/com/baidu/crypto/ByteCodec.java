/*
 * Base64 conversion between raw bytes and text, with encoding that adds no line breaks.
 */
package com.baidu.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class ByteCodec {
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String encode(byte[] data, String charsetName) throws UnsupportedEncodingException {
        // NO_WRAP keeps the result on one line, and decode accepts that form.
        return new String(Base64.encode(data, Base64.NO_WRAP), charsetName);
    }
}
