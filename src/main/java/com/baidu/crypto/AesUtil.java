/*
 * Encrypts and decrypts byte arrays with javax.crypto, taking the IV and key as strings that are
 * turned into raw bytes with the platform default charset. Both public methods build a
 * SecretKeySpec and an IvParameterSpec the same way and differ only in cipher mode, so data
 * encrypted with one string pair decrypts only with the same pair in the same argument order. The
 * key algorithm and transformation names come from the private decodeString helper.
 */
package com.baidu.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {
    // Reverses the per-character XOR applied to embedded string constants.
    private static String decodeString(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char output;
            switch (i % 4) {
                case 0:
                    output = (char) (chars[i] ^ 0x57cb2fd2);
                    break;
                case 1:
                    output = (char) (chars[i] ^ 0xea785b7b);
                    break;
                case 2:
                    output = (char) (chars[i] ^ 0xdc379d61);
                    break;
                default:
                    output = (char) (chars[i] ^ 65535);
                    break;
            }
            builder.append(output);
        }
        return builder.toString();
    }

    /**
     * The first parameter is the IV and the second the key, so callers that swap them get a
     * different cipher setup. Lookup, key, IV and padding failures surface as the declared checked
     * exceptions.
     */
    public static byte[] encrypt(String iv, String key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), decodeString("").intern());
        Cipher cipher = Cipher.getInstance(decodeString("").intern());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(String iv, String key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), decodeString("").intern());
        Cipher cipher = Cipher.getInstance(decodeString("").intern());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(data);
    }
}
