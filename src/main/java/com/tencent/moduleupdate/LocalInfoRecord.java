package com.tencent.moduleupdate;

import java.io.Serializable;
import java.util.Map;

/**
 * The local record of one module: its version, md5, size, folder, files and whether its update
 * finished.
 */
public class LocalInfoRecord implements Serializable {
	private int fileType;
	private boolean isUpdateOver;
	private String moduleNameString;
	private String moduleVersionString;
	private String relativePathString;
	private int fileNumber;
	private String moduleMD5String;
	private int moduleSize;

	public int getFileType() {
		return fileType;
	}

	public boolean getIsUpdateOver() {
		return isUpdateOver;
	}

	public String getModuleNameString() {
		return moduleNameString;
	}

	public String getModuleVersionString() {
		return moduleVersionString;
	}

	public String getRelativePathString() {
		return relativePathString;
	}

	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setIsUpdateOver(boolean isUpdateOver) {
		this.isUpdateOver = isUpdateOver;
	}

	public void setModuleMD5String(String moduleMD5String) {
		this.moduleMD5String = moduleMD5String;
	}

	public void setModuleNameString(String moduleNameString) {
		this.moduleNameString = moduleNameString;
	}

	public void setModuleSize(int moduleSize) {
		this.moduleSize = moduleSize;
	}

	public void setModuleVersionString(String moduleVersionString) {
		this.moduleVersionString = moduleVersionString;
	}

	public void setRelativePathString(String relativePathString) {
		this.relativePathString = relativePathString;
	}

	private Map<String, LocalFileInfo> fileInfosMap;

	public Map<String, LocalFileInfo> getFileInfosMap() {
		return fileInfosMap;
	}

	public void setFileInfosMap(Map<String, LocalFileInfo> fileInfosMap) {
		this.fileInfosMap = fileInfosMap;
	}

}
