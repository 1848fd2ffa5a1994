/*
 * Groups report log entries under one device serial number.
 */
package com.zalralix.mfr;

import java.util.ArrayList;

public class ReportLogGeneral {
	public long serialNumber = 0;
	ArrayList<ReportLogItem> data = new ArrayList<ReportLogItem>();
}
