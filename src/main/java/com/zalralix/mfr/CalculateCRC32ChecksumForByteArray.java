/*
 * Computes the standard CRC-32 of a byte array by copying it into a new array and feeding the
 * whole copy to java.util.zip.CRC32.
 */
package com.zalralix.mfr;

import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class CalculateCRC32ChecksumForByteArray {
    public static long getCode(byte[] buffer){
        //CRC32
        byte[] sourceBytes = new byte[buffer.length];
        for(int i=0; i<buffer.length; i++) {
            sourceBytes[i] = buffer[i];
        }
        Checksum crc32 = new CRC32();
        crc32.update(sourceBytes, 0, sourceBytes.length);
        // The value is unsigned, from 0 to 4294967295, held in a long.
        return crc32.getValue();
    }
}
