package com.welrovo.scramble;

/**
 * Big-endian byte order conversions used by ScrambleReader.
 */
public class ByteConverter {

    public static int toInt(byte[] data) {
        return (int)toLong(data);
    }

    public static long toLong(byte[] data) {
        long value = 0;
        for (byte b : data)
            value = (value << 8) | (b & 0xff);
        return value;
    }
}
