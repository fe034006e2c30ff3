package com.tencent.moduleupdate;

/**
 * Module update data.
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
