package com.ibm.vgj.cso;

/**
 * Converts ints to and from the 4-byte form of the host. A byte order of 0 is big-endian (the
 * default), 1 is little-endian.
 */
public class CSOIntConverter {

    public static byte[] get4Bytes(int value, int byteOrder) {
        byte[] buf = new byte[4];
        for (int i = 0; i < 4; i++) {
            // 128 in order 0 gives 00 00 00 80, and in order 1 gives 80 00 00 00. Any order other
            // than 1 is big-endian.
            int shift = (byteOrder == 1) ? 8 * i : 8 * (3 - i);
            buf[i] = (byte) (value >>> shift);
        }
        return buf;
    }

    public static int intFrom4Bytes(byte[] buf, int offset, int byteOrder) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (byteOrder == 1) ? 8 * i : 8 * (3 - i);
            // & 0xFF stops sign extension of bytes above 0x7F.
            value |= (buf[offset + i] & 0xFF) << shift;
        }
        return value;
    }
}
