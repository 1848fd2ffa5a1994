/*
 * Holds a serial number, two timestamp fields and a CRC as four 32-bit fields, packed by
 * JavaStruct in that order. Only the CRC has an accessor, which byte-reverses it and widens it to
 * an unsigned long. Equality and hash code depend on the CRC alone.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class DeviceUIDData implements Serializable
{

    @StructField(order = 0)
    public int sn;
    @StructField(order = 1)
    public int ts1;
    @StructField(order = 2)
    public int ts2;
    @StructField(order = 3)
    public int crc;


    /**
     * The mask makes the value unsigned; for example, a stored 0xFFFFFFFF reads as 4294967295.
     */
    public long getCRC(){return little2big(this.crc) & 0xFFFFFFFFL;}

    // Сравнение только по crc
    @Override
    public boolean equals(Object o) {
        if(o instanceof DeviceUIDData){
            DeviceUIDData another = (DeviceUIDData) o;
            return (getCRC() == another.getCRC());
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getCRC());
    }

    @Override
    public String toString() {
        return "DeviceUIDData: " + "crc:" + String.valueOf(getCRC());
    }

    /**
     * Byte reversal as in DeviceInfoData: 0x000000FF becomes 0xFF000000.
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
