package com.tencent.moduleupdate;

/**
 * A module to ask the update CGI about: its name and the version on the device.
 */
public class ModuleInfo {
	private String moduleNameString;
	private String moduleVersionString;

	public String getModuleNameString() {
		return moduleNameString;
	}

	public String getModuleVersionString() {
		return moduleVersionString;
	}

	public void setModuleNameString(String moduleNameString) {
		this.moduleNameString = moduleNameString;
	}

	public void setModuleVersionString(String moduleVersionString) {
		this.moduleVersionString = moduleVersionString;
	}

}
