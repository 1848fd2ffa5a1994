/*
 * Struct-mapped array of 16-bit words, MainActivity.DATA_VAL long, where each word holds one item
 * of a section and each bit one flag. A word's index is section * MainActivity.ITEM_NUMBER + item;
 * the setter and getter read or write one bit of it by position.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;
import java.util.Arrays;

@StructClass
public class Configuration implements Serializable {

    @StructField(order = 0)
    public short[] data = new short[MainActivity.DATA_VAL];

    public void setDataValueForPosition(int bitPosition, int section, int item, int value) {

        final int item_num = MainActivity.ITEM_NUMBER;
        final int bit_num = MainActivity.BIT_NUMBER;
        // Builds a mask with every bit set except bitPosition.
        boolean bMask[] = new boolean[bit_num];
        for (int i = 0; i < bit_num; i++)
        {
            bMask[i] = true;
        }
        bMask[bitPosition] = false;
        int itemMask = 0;
        // Assembled from the highest bit down; e.g. BIT_NUMBER 4 and bitPosition 1 give binary
        // 1101, which is 13.
        for (int i = bit_num - 1; i >= 0; i--)
        {
            itemMask = (itemMask << 1) + (bMask[i] ? 1 : 0);
        }
        // Only the lowest bit of value is written, and bits at or above BIT_NUMBER are cleared
        // because the mask has no bits there.
        this.data[section * item_num + item] = (short)(((this.data[section * item_num + item] & itemMask) | ((value & 0x01) << bitPosition)));
    }

    public int getDataValueForPosition(int bitPosition, int section, int item) {

        final int item_num = MainActivity.ITEM_NUMBER;
        // Unsigned shift of the sign-extended short; the 0x01 mask keeps just the chosen bit.
        return (this.data[section * item_num + item] >>> bitPosition) & 0x01;

    }

    public boolean equals(Object o) {
        return o instanceof Configuration
                && Arrays.equals(this.data, ((Configuration) o).data);
    }

    /**
     * Hashes the array contents, matching equals.
     */
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }

    public String toString() {
        return "Configuration: " +
                "data:" + this.data.toString();
    }

}
