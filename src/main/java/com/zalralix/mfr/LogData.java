/*
 * A serializable record of 480 raw bytes followed by an int CRC, laid out for javastruct in field
 * order. getCRC byte-swaps the stored CRC and reads it as unsigned; equals and toString use only
 * that value.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class LogData implements Serializable{

    @StructField(order =  0)
    public byte data[] = new byte[480];

    @StructField(order =  1)
    public int crc;

    public LogData() {

    }

    public long getCRC() {

        // The mask keeps the swapped value unsigned: swapped 0xFFFFFFFF gives 4294967295 instead
        // of -1.
        return little2big(crc) & 0xFFFFFFFFL;
    }

    @Override
    public boolean equals(Object obj) {
        // Records with equal CRCs are equal, whatever their data bytes.
        return obj instanceof LogData && getCRC() == ((LogData)obj).getCRC();
    }

    @Override
    public String toString() {

        return "LogData: crc:" + String.valueOf(getCRC());
    }

    // Reverses the byte order of the value.
    int little2big(int i) {
        return (i & 0xff) << 24 | (i & 0xff00) << 8 | (i & 0xff0000) >> 8 | (i >> 24) & 0xff;

    }

    /**
     * Swaps the two low bytes: 0x1234 gives 0x3412.
     */
    int little2big(short i) {
        return (i >> 8) & 0xff | (i << 8 & 0xff00);
    }

    /**
     * Returns the byte sign-extended: (byte)0x80 gives -128.
     */
    int little2big2(byte i) {
        return i;
    }
}
