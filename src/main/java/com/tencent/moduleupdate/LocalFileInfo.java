package com.tencent.moduleupdate;

import java.io.Serializable;

/**
 * One file of a module and its version.
 */
public class LocalFileInfo implements Serializable {
	private String fileNamesString;
	private String fileVersionString;

	public void setFileNamesString(String fileNamesString) {
		this.fileNamesString = fileNamesString;
	}

	public void setFileVersionString(String fileVersionString) {
		this.fileVersionString = fileVersionString;
	}

}
