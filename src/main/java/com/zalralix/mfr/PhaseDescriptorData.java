/*
 * Maps a four-byte phase record through the struct annotations: a 16-bit start time, a flag byte
 * and a name index. Getters decode it. The start time is stored byte-swapped, and getStartTime
 * swaps it back and masks it to 0..65535. Bits 0 to 5 of the flag byte are single flags, and bits
 * 6 and 7 are reserved.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class PhaseDescriptorData implements Serializable{
	@StructField(order = 0)
	public short startTime;
	@StructField(order = 1)
	public byte enabledWashEtc;
	@StructField(order = 2)
	public byte nameStringIndex;

	
	
	
	public int getStartTime(){
		// Example: a raw 0x3412 swaps to 0x1234, which is 4660.
		return 0xFFFF&little2big(startTime);
	}
	public int getEnabled(){
		return (enabledWashEtc >> 0) & 0x01;
	}
	public int getWash(){
		return (enabledWashEtc >> 1) & 0x01;
	}
	public int getDrain(){
		return (enabledWashEtc >> 2) & 0x01;
	}
	public int getSpin(){
		return (enabledWashEtc >> 3) & 0x01;
	}
	public int getEndField(){
		return (enabledWashEtc >> 4) & 0x01;
	}
	public int getCloseField(){
		return (enabledWashEtc >> 5) & 0x01;
	}
	public int getReserved(){
		// The mask keeps only two bits, so sign extension of a negative byte does not leak in.
		return (enabledWashEtc >> 6) & 0x03;
	}
	public int getNameStringIndex(){
		// The byte sign-extends, so stored indexes above 127 come back negative.
		return nameStringIndex;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares every decoded field except the reserved bits.
		if(!(obj instanceof PhaseDescriptorData))
			return false;
		
		PhaseDescriptorData ob = (PhaseDescriptorData)obj;
		return (getStartTime() == ob.getStartTime() &&
				getEnabled() == ob.getEnabled() &&
				getWash() == ob.getWash() &&
				getDrain() == ob.getDrain() &&
				getSpin() == ob.getSpin() &&
				getEndField() == ob.getEndField() &&
				getCloseField() == ob.getCloseField() &&
				getNameStringIndex() == ob.getNameStringIndex());
	}
	
	@Override
	public String toString() {
		return "PhaseDescriptorData: startTime:"+String.valueOf(getStartTime())+
				"enabled:"+String.valueOf(getEnabled())+
				"wash:"+String.valueOf(getWash())+
				"drain:"+String.valueOf(getDrain())+
				"spin:"+String.valueOf(getSpin())+
				"endField:"+String.valueOf(getEndField())+
				"closeField:"+String.valueOf(getCloseField())+
				"nameStringIndex:"+String.valueOf(getNameStringIndex())
				;
	}
	
	// byte order swaps
	int little2big(short i) {
		
		// Swaps the two low bytes. Example: 0x1234 gives 0x3412.
		return (0xFF&(i >>8)) | (0xFF00&(i << 8));
	}
	int little2big(int i) {
		return ((0xFF & i) << 24) + ((0xFF & (i >> 8)) << 16) + ((0xFF & (i >> 16)) << 8)	+ ((0xFF & (i >> 24)));
	}
	
	int little2big2(byte i) {
		return i;
	}
}
