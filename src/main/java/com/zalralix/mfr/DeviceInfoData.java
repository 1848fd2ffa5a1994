/*
 * Holds a serial number, a timestamp and a CRC as three 32-bit fields, packed by JavaStruct in the
 * order sn, ts, crc. The fields keep byte-reversed values: getters reverse the bytes back and
 * widen to an unsigned long, while setters truncate to int and reverse. equals and hashCode look
 * only at the CRC, so records with equal CRCs but different serials compare equal.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class DeviceInfoData implements Serializable
{
    @StructField(order = 0)
    public int sn;
    @StructField(order = 1)
    public int ts;
    @StructField(order = 2)
    public int crc;

    /**
     * Masking gives the unsigned value; for example, a decoded -1 becomes 4294967295.
     */
    public long getCRC(){return little2big(this.crc) & 0xFFFFFFFFL;}

    public long getTimeStamp(){
        return little2big(this.ts) & 0xFFFFFFFFL;
    }

    public long getSerialNumber(){
        return little2big(this.sn) & 0xFFFFFFFFL;
    }

    public void setSerialNumber(long newSn) {
        // The int cast keeps only the low 32 bits, so values from 0 to 4294967295 round-trip
        // through getSerialNumber unchanged.
        this.sn = little2big((int) newSn);
    }

    public void setTimeStamp(long newTS) {
        this.ts = little2big((int) newTS);
    }

    public void setCRC(long calculatedCRC) {
        this.crc = little2big((int) calculatedCRC);
    }

    // Сравнение только по crc
    @Override
    public boolean equals(Object o) {
        if(o instanceof DeviceInfoData){
            DeviceInfoData another = (DeviceInfoData) o;
            return (getCRC() == another.getCRC());
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same CRC value that equals compares, so equal objects share a hash code.
        return Long.hashCode(getCRC());
    }

    @Override
    public String toString() {
        return "DeviceInfoData: " + "crc:" + String.valueOf(getCRC());
    }

    int little2big2(byte b)
    {
        return b;
    }

    int little2big(short x)
    {
        int firstbyte 	= (0xff & x);
        int secondbyte 	= (0xff & (x >> 8));
        int thirdbyte = 0;

        return firstbyte << 8 | thirdbyte << 8 | secondbyte;
    }

    /**
     * Reverses the byte order: 0x12345678 becomes 0x78563412, and applying it twice restores the
     * input.
     */
    int little2big(int x)
    {
        int firstbyte 	= (0xff & x);
        int secondbyte 	= (0xff & (x >> 8));
        int thirdbyte 	= (0xff & (x >> 16));
        int fourthbyte 	= (0xff & (x >> 24));
        return firstbyte << 24 | secondbyte << 16 | thirdbyte << 8 | fourthbyte;
    }
}
