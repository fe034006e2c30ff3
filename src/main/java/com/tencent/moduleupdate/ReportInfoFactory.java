package com.tencent.moduleupdate;

/**
 * Holds the one report of the module update.
 */
public class ReportInfoFactory {
	private static ReportInfo reportInfo;

	public static synchronized ReportInfo getReportInfo() {
		if (reportInfo == null) {
			reportInfo = new ReportInfo();
		}
		return reportInfo;
	}
}
