package com.tencent.moduleupdate;

/**
 * What the module update sends about this device and app (ids, versions, hardware) and where it
 * keeps the modules.
 */
public class LocalInfo {
	private String appIDString;
	private String appVersionBuildString;
	private String appVersionNameString;
	private String cpuarchString;
	private String cpufreqString;
	private String deviceIDString;
	private String fileStoragePathString;
	private String guidString;
	private String imeiString;
	private String imsiString;
	private String macString;
	private String marketIDString;
	private String modelString;
	private String numofcpucoreString;
	private String platformString;
	private String qqString;
	private String randnum;
	private String requestURLString;
	private String sdkVersionString;
	private String sdtformString;
	private String srvPathString;
	private String sysverString;
	private String appVersionCodeString;
	private String deviceTypeString;
	private String osVersion;
	private String requestHostString;
	private String requestPortsString;
	private String cGIVersionString;
	private String oSTypeString;
	private String pTypeString;

	public String getAppIDString() {
		return appIDString;
	}

	public String getAppVersionBuildString() {
		return appVersionBuildString;
	}

	public String getAppVersionNameString() {
		return appVersionNameString;
	}

	public String getCpuarchString() {
		return cpuarchString;
	}

	public String getCpufreqString() {
		return cpufreqString;
	}

	public String getDeviceIDString() {
		return deviceIDString;
	}

	public String getFileStoragePathString() {
		return fileStoragePathString;
	}

	public String getGuidString() {
		return guidString;
	}

	public String getImeiString() {
		return imeiString;
	}

	public String getImsiString() {
		return imsiString;
	}

	public String getMacString() {
		return macString;
	}

	public String getMarketIDString() {
		return marketIDString;
	}

	public String getModelString() {
		return modelString;
	}

	public String getNumofcpucoreString() {
		return numofcpucoreString;
	}

	public String getPlatformString() {
		return platformString;
	}

	public String getQqString() {
		return qqString;
	}

	public String getRandnum() {
		return randnum;
	}

	public String getRequestURLString() {
		return requestURLString;
	}

	public String getSdkVersionString() {
		return sdkVersionString;
	}

	public String getSdtformString() {
		return sdtformString;
	}

	public String getSrvPathString() {
		return srvPathString;
	}

	public String getSysverString() {
		return sysverString;
	}

	public void setAppIDString(String appIDString) {
		this.appIDString = appIDString;
	}

	public void setAppVersionBuildString(String appVersionBuildString) {
		this.appVersionBuildString = appVersionBuildString;
	}

	public void setAppVersionCodeString(String appVersionCodeString) {
		this.appVersionCodeString = appVersionCodeString;
	}

	public void setAppVersionNameString(String appVersionNameString) {
		this.appVersionNameString = appVersionNameString;
	}

	public void setCpuarchString(String cpuarchString) {
		this.cpuarchString = cpuarchString;
	}

	public void setCpufreqString(String cpufreqString) {
		this.cpufreqString = cpufreqString;
	}

	public void setDeviceIDString(String deviceIDString) {
		this.deviceIDString = deviceIDString;
	}

	public void setDeviceTypeString(String deviceTypeString) {
		this.deviceTypeString = deviceTypeString;
	}

	public void setFileStoragePathString(String fileStoragePathString) {
		this.fileStoragePathString = fileStoragePathString;
	}

	public void setGuidString(String guidString) {
		this.guidString = guidString;
	}

	public void setImeiString(String imeiString) {
		this.imeiString = imeiString;
	}

	public void setImsiString(String imsiString) {
		this.imsiString = imsiString;
	}

	public void setMacString(String macString) {
		this.macString = macString;
	}

	public void setMarketIDString(String marketIDString) {
		this.marketIDString = marketIDString;
	}

	public void setModelString(String modelString) {
		this.modelString = modelString;
	}

	public void setNumofcpucoreString(String numofcpucoreString) {
		this.numofcpucoreString = numofcpucoreString;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPlatformString(String platformString) {
		this.platformString = platformString;
	}

	public void setQqString(String qqString) {
		this.qqString = qqString;
	}

	public void setRandnum(String randnum) {
		this.randnum = randnum;
	}

	public void setRequestHostString(String requestHostString) {
		this.requestHostString = requestHostString;
	}

	public void setRequestPortsString(String requestPortsString) {
		this.requestPortsString = requestPortsString;
	}

	public void setRequestURLString(String requestURLString) {
		this.requestURLString = requestURLString;
	}

	public void setSdkVersionString(String sdkVersionString) {
		this.sdkVersionString = sdkVersionString;
	}

	public void setSdtformString(String sdtformString) {
		this.sdtformString = sdtformString;
	}

	public void setSrvPathString(String srvPathString) {
		this.srvPathString = srvPathString;
	}

	public void setSysverString(String sysverString) {
		this.sysverString = sysverString;
	}

	public void setcGIVersionString(String cGIVersionString) {
		this.cGIVersionString = cGIVersionString;
	}

	public void setoSTypeString(String oSTypeString) {
		this.oSTypeString = oSTypeString;
	}

	public void setpTypeString(String pTypeString) {
		this.pTypeString = pTypeString;
	}

}
