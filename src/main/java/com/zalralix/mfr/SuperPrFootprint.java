/*
 * Packed record for JavaStruct that pairs a firmware byte and a model/program byte with a reserved
 * short and two CRC words. Getters split the model/program byte into nibbles, reverse the byte
 * order of the CRCs and the reserved short, and widen them to unsigned values.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class SuperPrFootprint   implements Serializable {
    @StructField(order = 0)
    public byte  fw;
    @StructField(order = 1)
    public byte modelIdprogId;
    @StructField(order = 2)
    public short reserved;
    @StructField(order = 3)
    public int reservedCRC;
    @StructField(order = 4)
    public int programCRC;
    /**
     * With modelIdprogId 0x5A, getModelId gives 10 and getProgId gives 5.
     */
    public int getModelId(){
        return modelIdprogId & 0xf;
    }
    public int getProgId(){
        return  modelIdprogId >> 4 & 0xf;
    }

    /**
     * Reverses the stored int's four bytes, then masks to an unsigned 32-bit value.
     */
    public long getProgramCRC() {
        return ((long) little2big(programCRC)) & (0xFFFFFFFFL);
    }
    public long getReservedCRC() {
        return ((long) little2big(reservedCRC)) & (0xFFFFFFFFL);
    }
    int little2big(int i) {
        return (i & 0xff) << 24 | (i & 0xff00) << 8 | (i & 0xff0000) >> 8 | (i >> 24) & 0xff;
    }
    public int getReserved() {
        return little2big(reserved) & (0xFFFF);
    }
    int little2big(short i) {
        return ((i>> 8) & 0xff) | ((i<< 8) & 0xff00);
    }

    /**
     * Equality rests on both CRCs and the two nibbles; fw and reserved are ignored.
     */
    public boolean equals(Object o) {
        boolean res = false;
        if (o instanceof SuperPrFootprint) {
            SuperPrFootprint rec = (SuperPrFootprint) o;
            if (
                    (getProgramCRC() == rec.getProgramCRC())
                    && (getReservedCRC() == rec.getReservedCRC())
                    && (getModelId() == rec.getModelId())
                    && getProgId() == rec.getProgId())
                res = true;
        }

        return res;
    }
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SuperPrFootprint: ");
        b.append("modelId:");
        b.append(getModelId());
        b.append("progId:");
        b.append(getProgId());
        b.append("reservedCRC:");
        b.append(getReservedCRC());
        b.append("programCRC:");
        b.append(getProgramCRC());
        return b.toString();
    }
}
