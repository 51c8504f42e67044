/*
 * Checks that ByteCodec encodes to unwrapped Base64 text and decodes that text back.
 */
package com.baidu.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteCodecTest {
    @Test
    public void encodesToBase64TextAndDecodesBack() throws Exception {
        byte[] data = "device-id?".getBytes("UTF-8");
        String text = ByteCodec.encode(data, "UTF-8");
        // Ten input bytes leave one byte after nine, hence the two padding characters.
        assertEquals("ZGV2aWNlLWlkPw==", text);
        assertArrayEquals(data, ByteCodec.decode(text.getBytes()));
    }
}
