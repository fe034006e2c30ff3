package com.tencent.moduleupdate;

/**
 * Module update data.
 */
public class LocalFileInfo {
	private String fileNamesString;
	private String fileVersionString;

	public void setFileNamesString(String fileNamesString) {
		this.fileNamesString = fileNamesString;
	}

	public void setFileVersionString(String fileVersionString) {
		this.fileVersionString = fileVersionString;
	}

}
