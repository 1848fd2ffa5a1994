/*
 * Holds one report log record. Numbers default to 0 and the three text fields default to "-" until
 * filled.
 */
package com.zalralix.mfr;

public class ReportLogItem {
	public long session = 0;
	public long cycle = 0;
	public long time = 0;
	public int cycleTime = 0;
	public int log = 0;
	/**
	 * Stored as a byte, so values above 127 read back as negative.
	 */
	public byte phase = 0;
	public int inPhase = 0;
	public int pfr = 0;
	public int sessionClosed = 0;
	public int fw = 0;
	public int progId = 0;
	public String outputs = "-";
	public String outputs2 = "-";
	public String inputs = "-";
	public int crc = 0;
	public int fuse1 = 0;
	public int fuse2 = 0;
	public int fuse3 = 0;
	public int mem = 0;
	public int indicatorCmd = 0;
	public int indicatorType = 0;
	public int raSequence = 0;
	public int resetSource = 0;
	public int modelId = 0;
	public int opMode = 0;
	public int startSequence = 0;
	public int stopSequence = 0;
}
