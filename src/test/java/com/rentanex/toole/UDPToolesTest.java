package com.rentanex.toole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UDPToolesTest {

    @Test
    public void numbersAreBigEndian() {
        assertArrayEquals(new byte[] { 0x01, 0x02 }, UDPTooles.shortToBytes((short) 0x0102));
        assertArrayEquals(new byte[] { 0x01, 0x02, 0x03, 0x04 }, UDPTooles.intToBytes(0x01020304));
        byte[] b = { 0, (byte) 0xFF, (byte) 0x85, 0x12, 0x34, 0x56, 0x78, 0, 0, 0, 0x01 };
        assertEquals(-123, UDPTooles.bytesToShort(b, 1));
        assertEquals(0x12345678, UDPTooles.bytesToInt(b, 3));
        assertEquals(0x12345678, UDPTooles.byteArrayToInt(new byte[] { 0x12, 0x34, 0x56, 0x78 }));
        assertEquals(0x1234567800000001L, UDPTooles.bytesToLong(b, 3));
    }

    @Test
    public void binaryStringHasLowBitFirst() {
        assertEquals("10100000", UDPTooles.getBinaryByDecimal(5, 8));
        // config bytes {0x01, 0x02}: the high byte carries bits 8 (control) and 9 (visibility)
        String config = UDPTooles.getBinaryByDecimal(UDPTooles.bytesToShort(new byte[] { 0x01, 0x02 }, 0), 16);
        assertEquals("0100000010000000", config);
        assertEquals('1', UDPTooles.getBinaryByDecimal(0x80000000, 32).charAt(31));
    }

    @Test
    public void replyMacAndNameFields() {
        assertEquals("A0B1C2D3E4F5", UDPTooles.getMac(new byte[] { (byte) 0xA0, (byte) 0xB1, (byte) 0xC2, (byte) 0xD3, (byte) 0xE4, (byte) 0xF5 }));
        assertEquals("", UDPTooles.getMac(new byte[6]));
        byte[] name = new byte[24];
        System.arraycopy("Kitchen".getBytes(), 0, name, 0, 7);
        assertEquals("Kitchen", UDPTooles.readString(name));
    }
}
