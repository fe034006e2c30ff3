package com.tencent.moduleupdate;

/**
 * An update the update CGI answered: where to download the module, its name, version and md5.
 */
public class UpdateMode {
	private String isNeedUpdateString;
	private String moduleMD5String;
	private String moduleNameString;
	private String moduleVersionString;
	private String updateUrl;

	public void setIsNeedUpdateString(String isNeedUpdateString) {
		this.isNeedUpdateString = isNeedUpdateString;
	}

	public void setModuleMD5String(String moduleMD5String) {
		this.moduleMD5String = moduleMD5String;
	}

	public void setModuleNameString(String moduleNameString) {
		this.moduleNameString = moduleNameString;
	}

	public void setModuleVersionString(String moduleVersionString) {
		this.moduleVersionString = moduleVersionString;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}


	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getModuleNameString() {
		return moduleNameString;
	}

	public String getModuleVersionString() {
		return moduleVersionString;
	}

	public String getModuleMD5String() {
		return moduleMD5String;
	}
}
