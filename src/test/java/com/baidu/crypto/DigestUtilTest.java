/*
 * Checks the casing and separator placement of DigestUtil.toHex.
 */
package com.baidu.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigestUtilTest {
    @Test
    public void toHexJoinsBytesWithSeparatorInEitherCase() {
        byte[] digest = {(byte) 0xAB, 0x10, (byte) 0xFF};
        // Each byte becomes two hex digits followed by the separator, even after the last byte.
        assertEquals("AB:10:FF:", DigestUtil.toHex(digest, ":", true));
        assertEquals("ab-10-ff-", DigestUtil.toHex(digest, "-", false));
    }
}
