/*
 * Holds a 5400-byte program image followed by a 32-bit CRC for struct mapping. Equality and
 * toString use only the CRC, which is read with its bytes reversed and widened as unsigned.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class ProgramData implements Serializable{ 
	@StructField(order = 0)
	public byte[] data = new byte[5400];
	
	
	@StructField(order = 1)
	public int crc; 
	
	
	public long getCRC(){
		// Example: a raw 0x78563412 reads as 0x12345678. The long mask keeps CRCs with the top bit
		// set positive.
		return 0xFFFFFFFFL&little2big(crc) ;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ProgramData){
			ProgramData ob = (ProgramData)obj;
			return getCRC() == ob.getCRC();
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "ProgramData: crc:"+String.valueOf(getCRC()) ;
	}
	
	int little2big(short i) {
		
		return (0xFF&(i >>8)) | (0xFF00&(i << 8));
	}
	int little2big(int i) {
		return ((0xFF & i) << 24) + ((0xFF & (i >> 8)) << 16) + ((0xFF & (i >> 16)) << 8)	+ ((0xFF & (i >> 24)));
	}
	
	int little2big2(byte i) {
		return i;
	}
}
