/*
 * Four-byte phase record that JavaStruct packs and unpacks. values1 carries flag bits 8 to 11, and
 * durationValue holds the duration with its two bytes swapped. The getters and setters do the bit
 * masking and the byte swapping, so DrainActivity works with plain numbers while the raw fields
 * keep the packed layout.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;
import java.nio.ByteBuffer;

@StructClass
public class EcoPhaseData implements Serializable
{
    // Битовые флаги фазы
    @StructField(order = 0)
    public short values1;

    // Значение установки интервала фазы
    @StructField(order = 1)
    public short durationValue;

    /**
     * The flag getters shift values1 right and keep one bit: level enabled is bit 8, level value
     * bit 9, duration enabled bit 10 and all-phase bit 11. For example, values1 0x0400 gives
     * getDurationEnabled 1 and 0 for the others.
     */
    public int getLevelEnabled() {
        return (values1>>8)&0x01;
    }
    public int getLevelValue() {
        return (values1>>9)&0x01;
    }
    public int getDurationEnabled() {
        return (values1>>10)&0x01;
    }
    public int getDurationAllPhase() {
        return (values1>>11)&0x01;
    }

    public int getDelayValue() {
        return (values1)&0x0FFF;
    }

    /**
     * Each flag setter clears its bit and ORs in only bit 0 of val, so 1 and 3 set the flag and 0
     * and 2 clear it; the other bits of values1 are kept.
     */
    public void setLevelEnabled(int val) {
        values1 = (short) ((values1&~(1<<8))|(1&val)<<8);
    }
    public void setLevelValue(int val) {
        values1 = (short) ((values1&~(1<<9))|(1&val)<<9);
    }
    public void setDurationEnabled(int val) {
        values1 = (short) ((values1&~(1<<10))|(1&val)<<10);
    }
    public void setDurationAllPhase(int val) {
        values1 = (short) ((values1&~(1<<11))|(1&val)<<11);
    }
    public void setDelayValue(int val) {
        values1 = (short) ((values1&(0x0FFF))|((0x0FFF&val)<<4));
    }

    /**
     * Swaps the two bytes back, so a raw 0x6301 reads as 0x0163, which is 355.
     */
    public  int getDurationValue(){

        return little2big(durationValue);
    }

    /**
     * Inverse of getDurationValue: 355 is 0x0163, shortToBytes gives {0x01, 0x63}, the swap gives
     * {0x63, 0x01}, and byteArrayToInt turns that into 0x6301.
     */
    public  void setDurationValue(int val)
    {
        byte[] tmpVal = shortToBytes((short) val);
        byte[] tmpAr = new byte[2];
        tmpAr[0] = tmpVal[1];
        tmpAr[1] = tmpVal[0];

        durationValue = (short) byteArrayToInt(tmpAr);
    }

    public byte[] shortToBytes(short myInt)
    {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(myInt);
        return buffer.array();
    }

    /**
     * Each element is the low four bits of the matching byte, so 0x3A becomes 10.
     */
    public static int[] convertToShortArray(byte[] bRet)
    {
        int iRet[] = new int[bRet.length];
        for (int i = 0; i < bRet.length; i++) {
            iRet[i] = bRet[i] & 0x0F;
        }
        return iRet;
    }

    /**
     * Reads the bytes big-endian; arrays of any length other than 2 or 4 give 0.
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
     * Compares both raw fields, so the whole four-byte record must match.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean sameFlag = false;

        if (object instanceof EcoPhaseData)
        {
            EcoPhaseData tmpData = ((EcoPhaseData)object);

            return ((this.values1 == tmpData.values1) && ((this.durationValue == tmpData.durationValue)));
        }

        return sameFlag;
    }


    @Override
    public String toString() {
        return "EcoPhaseData: values1:"  + String.valueOf(values1) + "durationValue:" + String.valueOf(durationValue );
    }

    /**
     * Reverses all four bytes, so 0x11223344 becomes 0x44332211; the final mask keeps the sign of
     * the top byte from spreading.
     */
    int little2big(int i) {
        return ((i&0xff)<<24)+((i&0xff00)<<8)+((i&0xff0000)>>8)+((i>>24)&0xff);
    }
    int little2big(short i) {
        return (((i>>8)&0xff))+((i<<8)&0xff00);
    }
    int little2big2(byte i) {
        return (i);
    }

    /**
     * Splits the value big-endian, so 0x0163 gives {0x01, 0x63}.
     */
    byte [] toBytes(short i)
    {
        byte[] result = new byte[2];

        result[0] = (byte) (i >> 8);
        result[1] = (byte) (i);

        return result;
    }
}
