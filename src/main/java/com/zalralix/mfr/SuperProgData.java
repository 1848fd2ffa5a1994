/*
 * Packed program image for JavaStruct: byte arrays of 96, 5400 and 309 bytes, followed by a
 * model/program byte, a reserved byte and a CRC. Getters split the model/program byte into nibbles
 * and expose the CRC byte-swapped and unsigned.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class SuperProgData  implements Serializable {
    @StructField(order = 0)
    public byte[] dataProgramPhasesTypeDef = new byte[96];
    @StructField(order = 1)
    public byte[] dataProgramTypeDef = new byte[5400];
    @StructField(order = 2)
    public byte[] dataReversingProgramTypeDef = new byte[309];
    @StructField(order = 3)
    public byte modelIdProgId;
    @StructField(order = 4)
    public byte reserved;
    @StructField(order = 5)
    public int crc;

    public int getModelId(){
        return modelIdProgId & 0xf;
    }
    /**
     * Stores the int as given, while getCRC reverses its bytes: after setCRC(0x01020304), getCRC
     * returns 0x04030201.
     */
    public void setCRC(int crc){
        this.crc = crc;
    }
    public int getProgId(){
        return  modelIdProgId >> 4 & 0xf;
    }
    /**
     * Returns the whole byte sign-extended, so 0xA5 reads as -91, not 165.
     */
    public int getProgIdFull(){ return  modelIdProgId;}
    public long getCRC() {
        return ((long) little2big(crc)) & (0xFFFFFFFFL);
    }

    int little2big(int i) {
        return (i & 0xff) << 24 | (i & 0xff00) << 8 | (i & 0xff0000) >> 8 | (i >> 24) & 0xff;
    }

    int little2big(short i) {
        return ((i>> 8) & 0xff) | ((i<< 8) & 0xff00);
    }
    int little2big2(byte i) {
        return i;
    }


    /**
     * Only the CRC and the two nibbles are compared, so images whose arrays differ are still equal
     * when those match.
     */
    public boolean equals(Object o) {
        boolean res = false;
        if (o instanceof SuperProgData) {
            SuperProgData rec = (SuperProgData) o;
            if ((getCRC() == rec.getCRC() )
                    && (getModelId() == rec.getModelId())
                    && getProgId() == rec.getProgId())
                res = true;
        }

        return res;
    }
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SuperProgData: ");
        b.append("modelId:");
        b.append(getModelId());
        b.append("progId:");
        b.append(getProgId());
        b.append("crc:");
        b.append(getCRC());
        return b.toString();
    }
}
