/*
 * Converts between Java numbers and big-endian byte sequences for UDP packets, and turns byte
 * fields into strings: a hex MAC, zero-terminated UTF-8 text and a 16-character MD5. The read
 * helpers take an offset into a received buffer and need enough bytes after it.
 */
package com.rentanex.toole;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Random;

/**
 * UDP 报文工具（大端字节序）
 */
public class UDPTooles {
    private static final char[] HEX_CHAR = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    public static byte[] shortToBytes(short value) {
        // Big-endian order: 0x1234 becomes {0x12, 0x34}.
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    public static byte[] intToBytes(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    public static int bytesToShort(byte[] src, int offset) {
        // Casting to short keeps the sign, so {0xFF, 0xFE} reads as -2, not 65534.
        return (short) (((src[offset] & 0xFF) << 8) | (src[offset + 1] & 0xFF));
    }

    public static int bytesToInt(byte[] src, int offset) {
        return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
    }

    public static long bytesToLong(byte[] src, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Each byte is masked with 0xFF so a negative byte does not spread sign bits over the
            // value already built.
            value = (value << 8) | (src[offset + i] & 0xFF);
        }
        return value;
    }

    public static int byteArrayToInt(byte[] src) {
        return bytesToInt(src, 0);
    }

    /**
     * 6字节MAC转大写十六进制，全0时返回""
     */
    public static String getMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        boolean empty = true;
        for (byte b : mac) {
            if (b != 0) {
                empty = false;
            }
            // Masking each nibble keeps negative bytes in range; byte 0xAB gives "AB".
            sb.append(HEX_CHAR[(b >> 4) & 0x0F]).append(HEX_CHAR[b & 0x0F]);
        }
        return empty ? "" : sb.toString();
    }

    public static int getRandomNumber(int min, int max) {
        // Both bounds are inclusive, so (1, 6) returns 1 to 6.
        return min + new Random().nextInt(max - min + 1);
    }

    /**
     * 十进制换算二进制（低位在前）
     */
    public static String getBinaryByDecimal(int number, int length) {
        StringBuilder sb = new StringBuilder();
        for (int t = 0; t < length; t++) {
            // Bit t goes to position t, so number 6 with length 4 gives "0110".
            sb.append((number >> t) & 1);
        }
        return sb.toString();
    }

    /**
     * 以0结尾的UTF-8字符串
     */
    public static String readString(byte[] src) {
        int len = 0;
        while (len < src.length && src[len] != 0) {
            len++;
        }
        // Without a zero byte the whole array is decoded.
        return new String(src, 0, len, Charset.forName("UTF-8"));
    }

    /**
     * 16位大写MD5
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Bytes 4 to 11 of the 16-byte digest give the middle 16 hex characters of the usual
            // 32-character MD5 text.
            for (int i = 4; i < 12; i++) {
                sb.append(HEX_CHAR[(digest[i] >> 4) & 0x0F]).append(HEX_CHAR[digest[i] & 0x0F]);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
