/*
 * Hashes a byte array with a MessageDigest whose algorithm name is decoded at call time, then
 * renders the digest as hex text. digestHex feeds the whole input in one update and passes the
 * result to toHex, which writes each byte as hex followed by a separator. A missing algorithm is
 * rethrown as an unchecked RuntimeException.
 */
package com.baidu.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {
    // Reverses the per-character XOR applied to embedded string constants.
    private static String decodeString(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char output;
            switch (i % 4) {
                case 0:
                    output = (char) (chars[i] ^ 0x57cb3010);
                    break;
                case 1:
                    output = (char) (chars[i] ^ 0xea785ec2);
                    break;
                case 2:
                    output = (char) (chars[i] ^ 0xdc372d7e);
                    break;
                default:
                    output = (char) (chars[i] ^ 65535);
                    break;
            }
            builder.append(output);
        }
        return builder.toString();
    }

    public static String toHex(byte[] digest, String split, boolean isToUpper) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff maps the signed byte to 0–255, so -1 becomes "ff" and not
            // "ffffffff".
            String hex = Integer.toHexString(b & 0xff);
            if (isToUpper) {
                hex = hex.toUpperCase();
            }
            // Values below 16 give a single digit, for example 0x0a gives "a", so a decoded prefix
            // is inserted first. The separator is appended after every byte, including the last.
            if (hex.length() == 1) {
                sb.append(decodeString("").intern());
            }
            sb.append(hex);
            sb.append(split);
        }
        return sb.toString();
    }

    public static String digestHex(byte[] data, boolean isToUpper) {
        try {
            MessageDigest digester = MessageDigest.getInstance(decodeString("").intern());
            // On a freshly obtained instance reset has no effect; it only matters if a digester is
            // ever reused.
            digester.reset();
            digester.update(data);
            return toHex(digester.digest(), decodeString("").intern(), isToUpper);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
