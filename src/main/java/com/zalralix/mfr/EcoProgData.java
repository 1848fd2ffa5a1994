/*
 * Program record as JavaStruct packs it: a 16-byte name, 96 bytes of phase data at four bytes per
 * phase, a flags word, a time stamp, a second checksum and a final checksum, in that order. The
 * int fields hold byte-swapped values, which getCRC and getTimeStamp swap back. DrainActivity
 * rewrites one phase's bytes and recomputes crc over all packed bytes before it.
 */
package com.zalralix.mfr;

import android.util.Log;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;
import java.nio.ByteBuffer;

@StructClass
public class EcoProgData implements Serializable
{
    @StructField(order = 0)
    public byte[] nameValue = new byte[16];

    // Данные фаз, по 4 байта на фазу
    @StructField(order = 1)
    public byte[] phases = new byte[96];

    @StructField(order = 2)
    public int values1;

    @StructField(order = 3)
    public  int timeStamp;

    @StructField(order = 4)
    public int compatibleCRC;

    // CRC32 всех предыдущих полей
    @StructField(order = 5)
    public int crc;


    /**
     * The program-enabled flag is bit 16 of values1; setEnabled keeps only bit 0 of val and leaves
     * the other bits untouched.
     */
    public int getEnabled() {
        Log.w("EP", "getEnabled() = " + values1);
        return values1 >> 16 & 0x01;
    }

    public void setEnabled(int val) {
        values1 = (0x01 & val) << 16 | (values1 & ~((0x01) << 16));
    }

    /**
     * Masking to an unsigned long keeps checksums with the top bit set positive, so a swapped
     * result of -1 becomes 4294967295.
     */
    public long getCRC()
    {
        return little2big(crc)&0xFFFFFFFFL;
    }

    /**
     * The ByteBuffer round trip returns the same int, so the net effect is crc = little2big((int)
     * val), the exact inverse of getCRC.
     */
    public void setCRC(long val) {
        val = val&0xFFFFFFFFL;
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt((int)val);
        // crc is stored byte-swapped, as getCRC reads it.
        crc = little2big(ByteBuffer.wrap(buffer.array()).getInt());
        Log.w("EPD","Save crc: "+getCRC()+"<>"+val+"<>0<>"+crc) ;

    }

    public int getTimeStamp()
    {
        return little2big(timeStamp);
    }

    /**
     * Same big-endian reader as in EcoPhaseData: lengths other than 2 or 4 give 0.
     */
    public static int byteArrayToInt(byte[] data)
    {
        int result = 0;
        if (data.length == 4) {
            result = (data[0] << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) |
                    (data[3] & 0xFF );
        } else if (data.length == 2) {
            result = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        }

        return result;
    }

    /**
     * Writes big-endian, 4 bytes here and 8 bytes in longToBytes.
     */
    public byte[] intToBytes(int i) {
        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / 8);
        bb.putInt(i);
        return bb.array();
    }
    public byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / 8);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * Static, so DrainActivity can call it without an instance when it sets crc.
     */
    static int little2big(int i) {
        return ((i&0xff)<<24)+((i&0xff00)<<8)+((i&0xff0000)>>8)+((i>>24)&0xff);
    }
    int little2big(short i) {
        return (((i>>8)&0xff))+((i<<8)&0xff00);
    }
    int little2big2(byte i) {
        return (i);
    }

}
