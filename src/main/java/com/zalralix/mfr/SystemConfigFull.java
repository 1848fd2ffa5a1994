/*
 * Packed 5400-byte data block with a trailing CRC for JavaStruct; getCRC widens the stored int to
 * long with its sign kept, without the byte swap or unsigned mask the other records apply.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

@StructClass
public class SystemConfigFull
 {

     @StructField(order = 0)
    public byte[] data = new byte[5400];
    @StructField(order = 1)
    public int crc;

    public long getCRC() {
        return ((long) crc);
    }

    int little2big(int i) {
        return (i & 0xff) << 24 | (i & 0xff00) << 8 | (i & 0xff0000) >> 8 | (i >> 24) & 0xff;
    }

    int little2big(short i) {
        return (i >> 8 & 0xff) | (i << 8 & 0xff00);
    }

    int little2big2(byte i) {
        return i;
    }
}
