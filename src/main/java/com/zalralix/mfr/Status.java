/*
 * Holds one fixed-layout status record that JavaStruct fills and packs field by field in
 * @StructField order. Getters reverse the byte order of multi-byte fields and mask the results to
 * unsigned ranges. Shift-and-mask getters pull flags and small counters out of systemStatusHW,
 * systemStatusHWReserved, systemStatusStart and progId, and many of them have an unsuffixed alias
 * that calls a '1'-suffixed twin. As a Parcelable, the object travels as mData followed by the
 * packed bytes.
 */
package com.zalralix.mfr;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructException;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

/**
 * The order numbers fix the packed layout, so inserting or renumbering a field shifts every later
 * value that JavaStruct reads or writes.
 */
@StructClass
public class Status  implements Serializable, Parcelable {

    @StructField(order = 0)
    public int session;
    @StructField(order = 1)
    public int cycle;
    @StructField(order = 2)
    public short time;
    @StructField(order = 3)
    public short cycleTime;
    @StructField(order = 4)
    public short log;
    @StructField(order = 5)
    public byte phase;
    @StructField(order = 6)
    public byte reserved;
    @StructField(order = 7)
    public byte fw;
    @StructField(order = 8)
    public byte progId;
    @StructField(order = 9)
    public byte systemStatusHW;
    @StructField(order = 10)
    public byte systemStatusHWReserved;
    @StructField(order = 11)
    public short outputs;
    @StructField(order = 12)
    public short outputs2;
    @StructField(order = 13)
    public short inputs;

    @StructField(order = 14)
    public short systemStatusStart;
    @StructField(order = 15)
    public int crc;

    /**
     * Reverses the four stored bytes, then widens to long and masks with 0xFFFFFFFFL so the result
     * is unsigned: a swapped value of -1 reads as 4294967295.
     */
    public long getCRC() {
        return ((long) little2big(crc)) & (0xFFFFFFFFL);
    }

    public long getReserved() {
        return ((long) reserved) & (0xFFL);
    }

    /**
     * Masking removes sign extension, so a stored byte of -1 reads as 255.
     */
    public int getFw() {
        return fw & 0xFF;
    }

    public int getProgId() {
        return progId & 0xFF;
    }

    public long getSession() {
        return ((long) little2big(session)) & (0xFFFFFFFFL);
    }

    public long getCycle() {
        return ((long) little2big(cycle)) & (0xFFFFFFFFL);
    }

    public int getOutputs() {
        return little2big(outputs) & (0xFFFF);
    }

    public int getOutputs2() {
        return little2big(outputs2) & (0xFFFF);
    }

    /**
     * The 0xFFFFFFFF mask keeps all bits; the result is already 0 to 65535 because the short swap
     * masks each byte it moves.
     */
    public int getInputs() {
        return little2big(inputs) & (0xFFFFFFFF);
    }
    /**
     * Low nibble of progId, while getProgId2 takes the high nibble: progId 0x5A gives 10 here and
     * 5 there, because the shift binds tighter than & and the mask drops sign bits.
     */
    public int getModelId2(){
        return progId & 0xf;
    }
    public int getProgId2(){
        return  progId >> 4 & 0xf;
    }


    /**
     * Reverses the byte order of a 32-bit value, so 0x11223344 becomes 0x44332211; the last term
     * masks after the shift so sign bits of a negative input stay out of the low byte.
     */
    public static int little2big(int i) {
        return (i & 0xff) << 24 | (i & 0xff00) << 8 | (i & 0xff0000) >> 8 | (i >> 24) & 0xff;
    }
    public int getTime() {
        return little2big(time) & (0xFFFF);
    }
    private int getTime1() {
        return (int) time & (0xFFFF);
    }
    public int getCycleTime() {
        return little2big(cycleTime) & (0xFFFF);
    }

    public int getLog() {
        return little2big(log) & (0xFFFF);
    }
    /**
     * 16-bit swap: 0x1234 gives 0x3412; each half is masked, so the result stays 0 to 65535 even
     * for negative shorts.
     */
    int little2big(short i) {
        return ((i>> 8) & 0xff) | ((i<< 8) & 0xff00);
    }
    int little2big2(byte i) {
        return i;
    }


    /**
     * Bit 7 of systemStatusHW; the & 1 drops the copies of the sign bit that >> brings in for
     * negative bytes.
     */
    public int getStarted1(){
      return (systemStatusHW >> 7) & 1;
    }
    public int getStarted() {
      return getStarted1();
    }

    public int getBuzzer1(){
        return (systemStatusHW >> 6) & 1;
    }
    public int getBuzzer() {
        return getBuzzer1();
    }
    public int getNRF1(){
        return (systemStatusHW >> 5) & 1;
    }
    public int getNFC1(){
        return (systemStatusHW >> 4) & 1;
    }

    /**
     * Two bits starting at bit 4, giving 0 to 3; bit 4 is also the bit getNFC1 reads.
     */
    public int getOpMode(){
        int m = (systemStatusHW >> 4) & 0xff;
        return m & 3;
    }

    public int getFuse3(){
        int m = (systemStatusHW >> 3) & 0xff;
        return m & 1;
    }
    public int getFuse2(){
        int m = (systemStatusHW >> 2) & 0xff;
        return m & 1;
    }
    public int getFuse1(){
        int m = (systemStatusHW >> 1) & 0xff;
        return m & 1;
    }
    public int getMem1() {
        return systemStatusHW & 1;
    }
    public int getCRC_MCU1() {
        return systemStatusHW & 1;
    }

    /**
     * These read bit 1, bit 2 and bit 0 of systemStatusHW respectively, after widening the byte
     * with sign extension.
     */
    public int getMem(){
        int m = (little2big2(systemStatusHW) >> 1);
        return m & 1;
    }
    public int getFuse(){
        int m = (little2big2(systemStatusHW) >> 2) ;
        return m & 1;
    }
    public int getCRC_MCU(){
        int m = (little2big2(systemStatusHW) );
        return m & 1;
    }



    /**
     * High nibble of systemStatusHWReserved, 0 to 15; the inner & 0xff clears sign extension
     * before the nibble mask.
     */
    public int getIndicatorCmd1(){
        int m = (systemStatusHWReserved >> 4) & 0xff;
        return m & 0xf;
    }
    public int getIndicatorCmd() {
        return getIndicatorCmd1();
    }

    public int getIndicatorType1(){
        int m = (systemStatusHWReserved >> 2) & 0xff;
        return m & 3;
    }
    public int getIndicatorType() {
        return getIndicatorType1();
    }
    public int getRaSequence1(){
        int m = (systemStatusHWReserved) & 0xff;
        return m & 3;
    }
    public int getRaSequence() {
        return getRaSequence1();
    }
    public int getReservedStatusHW(){
        return (systemStatusHWReserved  >> 3) & 0x1f;
    }



    public int getResetSource1(){
        return (systemStatusStart >> 8) & (0xf);
    }
    public int getResetSource() {
        return getResetSource1();
    }

    /**
     * Shifts out the low 12 bits with no mask, so the result keeps the sign of systemStatusStart:
     * 0x3000 gives 3.
     */
    public int getPowerFailRestore1(){
        return  (systemStatusStart >> 12);
    }
    public int getPowerFailRestore() {
        return getPowerFailRestore1();
    }

    public int getConfigUpdate1(){
        return  systemStatusStart & 1;
    }
    public int getConfigUpdate() {
        return getConfigUpdate1();
    }

    public int getConfigRestore1(){
        return  (systemStatusStart >> 1) & 1;
    }
    public int getConfigRestore() {
        return getConfigRestore1();
    }

    public int getStartSequence1(){
        return  (systemStatusStart >> 2) & 7;
    }
    public int getStartSequence() {
        return getStartSequence1();
    }

    public int getStopSequence1(){
        return  (systemStatusStart >> 5) & 3;
    }
    public int getStopSequence() {
        return getStopSequence1();
    }

    public int getSessionClosed1(){
        return  (systemStatusStart >> 7) & 1;
    }
    public int getSessionClosed() {
        return getSessionClosed1();
    }

    public int getStatusStartReserved() {
        return ((systemStatusStart >> 7) & 0x3f);
    }

    /**
     * Returns fw sign-extended, so a stored byte of -1 gives -1 here but 255 from getFw.
     */
    public int getFw1(){
        return fw;
    }
    public int getIndicator() {
        return 0;
    }

    /**
     * Compares session, cycle, log and the I/O words raw, time and cycleTime through their
     * one-to-one swaps, and progId only by its high nibble; phase and reserved do not take part.
     */
    public boolean equals(Object o) {
        boolean res = false;
        if (o instanceof Status) {
            Status rec = (Status) o;
            if((session == rec.session)
                    && (cycle == rec.cycle)
                    && (getTime() == rec.getTime())
                    && (getCycleTime() == rec.getCycleTime())
                    && (log == rec.log)
                    && fw == rec.fw
                    && (getProgId2() == rec.getProgId2())
                    && (systemStatusHW == rec.systemStatusHW)
                    && (systemStatusHWReserved == rec.systemStatusHWReserved)
                    && (outputs == rec.outputs)
                    && (outputs2 == rec.outputs2)
                    && (inputs == rec.inputs)
                    && (systemStatusStart == rec.systemStatusStart)
                    && getCRC() == rec.getCRC() )
                res = true;
        }

        return res;
    }

    /**
     * session, cycle, log, fw and the I/O words print as stored, while time, cycleTime and crc
     * print through their byte-swapping getters.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Status: ");
        b.append("session:");
        b.append(session);
        b.append("cycle:");
        b.append(cycle);
        b.append("time:");
        b.append(getTime());
        b.append("cycleTime:");
        b.append(getCycleTime());
        b.append("log:");
        b.append(log);
        b.append("fw:");
        b.append(fw);
        b.append("progId:" );
        b.append(getProgId2());
        b.append("systemStatusHW:");
        b.append(systemStatusHW);
        b.append("systemStatusHWReserved:");
        b.append(systemStatusHWReserved);
        b.append("outputs:");
        b.append(outputs);
        b.append("outputs2:");
        b.append(outputs2);
        b.append("inputs:");
        b.append(inputs);
        b.append("systemStatusStart:");
        b.append(systemStatusStart);

        b.append("reserved:");
        b.append(reserved);

        b.append("crc:");
        b.append(getCRC());
        return b.toString();
    }
    public Status() {
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes mData first and the packed bytes second, and the Parcel constructor reads them in
        // the same order, so both must change together; if packing fails, only the trace is
        // printed.
        parcel.writeInt(mData);
        try {
            parcel.writeByteArray(JavaStruct.pack(this));
        } catch (StructException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android uses this static CREATOR to rebuild Status objects from a Parcel and to allocate
     * arrays of them.
     */
    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    /**
     * Reads mData, then unpacks the byte array into this object's fields; on an unpack failure the
     * trace is printed and construction still completes.
     */
    private Status(Parcel in) {
        mData = in.readInt();
        try {
            JavaStruct.unpack(this, in.createByteArray());
        } catch (StructException e) {
            e.printStackTrace();
        }
    }

    private int mData;
}
