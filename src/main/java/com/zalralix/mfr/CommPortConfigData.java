/*
 * Struct-mapped communication-port configuration: a flags byte, a reserved byte, a reserved 16-bit
 * word and a 32-bit CRC, laid out in StructField order. The flags byte packs single-bit settings.
 * They are read by shifting and masking, and updated by clearing one bit and OR-ing the new value
 * in. The CRC and the reserved fields pass through Status.little2big whenever they are read, and
 * the CRC also passes through it when written.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class CommPortConfigData implements Serializable {

    @StructField(order = 0)
    public byte setupModebtAlwaysOn;

    @StructField(order = 1)
    public byte reservedByte;

    @StructField(order = 2)
    public short reservedWord;

    @StructField(order = 3)
    public int crc;

    public int getSetupMode() {
        // Bit 0; e.g. flags 0x05 gives setup mode 1, Bluetooth bit 0 and Wi-Fi enable 1.
        return (setupModebtAlwaysOn>>0)&0x01;
    }

    public int getBtAlwaysOn() {
        return (setupModebtAlwaysOn>>1)&0x01;
    }

    public int getEnableWifi() {
        return (setupModebtAlwaysOn>>2)&0x01;
    }

    public int getWifiStatus() {
        return (setupModebtAlwaysOn>>3)&0x01;
    }

    public int getIoTStatus() {
        return (setupModebtAlwaysOn>>4)&0x01;
    }

    public int getReserved() {
        // Bits 5 to 7; the byte is sign-extended before the shift, but the 0x07 mask drops the
        // extra bits.
        return (setupModebtAlwaysOn>>5)&0x07;
    }

    public int getReservedByte() {
        // Only the low 16 bits of the little2big result are kept.
        return (int)(Status.little2big((int)this.reservedByte) & 0xFFFFL);
    }

    public int getReservedWord() {
        return (int)(Status.little2big((int)this.reservedWord) & 0xFFFFFFFFL);
    }

    public long getCRC() {
        // The 0xFFFFFFFFL mask turns the int into an unsigned value in a long.
        return (Status.little2big(this.crc) & 0xFFFFFFFFL);
    }

    public void setCRC(final long crc) {
        // The int cast keeps only the low 32 bits of crc.
        this.crc = Status.little2big((int)(crc));
    }

    public void setEnableWifi(int enable) {
        // 0xFB clears bit 2 only; e.g. flags 0x03 with enable 1 becomes 0x07.
        this.setupModebtAlwaysOn = (byte)((this.setupModebtAlwaysOn&0xFB)|((enable&0x01)<<2));
    }

    public void setBtAlwaysOn(int on) {
        // 0xFD clears bit 1 only; only the lowest bit of on is used.
        this.setupModebtAlwaysOn = (byte)((this.setupModebtAlwaysOn&0xFD)|((on&0x01)<<1));
    }

    public int getSetupModebtAlwaysOn() {
        return (int)(Status.little2big((int)this.setupModebtAlwaysOn) & 0xFFFFL);
    }

    public boolean equals(Object o) {
        // Flags are compared as raw bytes, the other fields through their getters.
        return o instanceof CommPortConfigData
                && setupModebtAlwaysOn == ((CommPortConfigData) o).setupModebtAlwaysOn
                && getReservedByte() == ((CommPortConfigData) o).getReservedByte()
                && getReservedWord() == ((CommPortConfigData) o).getReservedWord()
                && getCRC() == ((CommPortConfigData) o).getCRC();
    }

    public String toString() {
        return "CommPortConfig: " +
               "setupModebtAlwaysOn:" + String.valueOf(this.setupModebtAlwaysOn) +
               "reservedByte:" + String.valueOf(this.getReservedByte()) +
               "reservedWord:" + String.valueOf(this.getReservedWord()) +
               "crc:" + String.valueOf(this.getCRC());
    }

}
