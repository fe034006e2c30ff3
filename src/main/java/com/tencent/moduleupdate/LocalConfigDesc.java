package com.tencent.moduleupdate;

import java.io.Serializable;

import java.util.HashMap;
import java.util.Map;

/**
 * The local module config: a record per module name.
 */
public class LocalConfigDesc implements Serializable {
	private final Map<String, LocalInfoRecord> moduleDescMap = new HashMap<String, LocalInfoRecord>();

	public Map<String, LocalInfoRecord> getModuleDescMap() {
		return moduleDescMap;
	}

	public void clear() {
		moduleDescMap.clear();
	}
	private String appBuildString;
	private String appVersionString;
	private String datFileVersionString;
	private String sDKVersionString;
	private String moduleDirectoryString;

	public String getAppBuildString() {
		return appBuildString;
	}

	public String getAppVersionString() {
		return appVersionString;
	}

	public String getDatFileVersionString() {
		return datFileVersionString;
	}

	public String getsDKVersionString() {
		return sDKVersionString;
	}

	public void setAppBuildString(String appBuildString) {
		this.appBuildString = appBuildString;
	}

	public void setAppVersionString(String appVersionString) {
		this.appVersionString = appVersionString;
	}

	public void setDatFileVersionString(String datFileVersionString) {
		this.datFileVersionString = datFileVersionString;
	}

	public void setModuleDirectoryString(String moduleDirectoryString) {
		this.moduleDirectoryString = moduleDirectoryString;
	}

	public void setsDKVersionString(String sDKVersionString) {
		this.sDKVersionString = sDKVersionString;
	}

}
