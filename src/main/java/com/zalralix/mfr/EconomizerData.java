/*
 * Record of 1800 data bytes followed by a byte-swapped CRC, laid out for JavaStruct. Two records
 * count as equal when their checksums match, and the data bytes are not compared.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class EconomizerData implements Serializable
{
    @StructField(order = 0)
    public byte[] data = new byte[1800];

    @StructField(order = 1)
    public  int crc;

    /**
     * Swaps the stored bytes back and masks the result to an unsigned value, as EcoProgData.getCRC
     * does.
     */
    public long getCRC()
    {
        return little2big(crc)&0xFFFFFFFFL;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean sameFlag = false;

        if (object instanceof EconomizerData)
        {
            EconomizerData tmpData = ((EconomizerData)object);

            return ((this.getCRC() == tmpData.getCRC()));
        }

        return sameFlag;
    }

    @Override
    public  String toString()
    {
        return "EconomizerData: crc:" + String.valueOf(getCRC());
    }

    int little2big(int i) {
        return ((i&0xff)<<24)+((i&0xff00)<<8)+((i&0xff0000)>>8)+((i>>24)&0xff);
    }
    int little2big(short i) {
        return (((i>>8)&0xff))+((i<<8)&0xff00);
    }
    int little2big2(byte i) {
        return (i);
    }

}
