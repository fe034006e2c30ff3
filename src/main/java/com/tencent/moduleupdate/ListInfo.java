package com.tencent.moduleupdate;

import java.util.ArrayList;
import java.util.List;

/**
 * The work lists of the module update: modules to ask the update CGI about, and the updates it
 * answered that are to be downloaded.
 */
public class ListInfo {
	private final List<ModuleInfo> moduleInfos = new ArrayList<ModuleInfo>();
	private final List<UpdateMode> updateModuleList = new ArrayList<UpdateMode>();

	public List<ModuleInfo> getModuleInfos() {
		return moduleInfos;
	}

	public synchronized void addModuleInfos(ModuleInfo info) {
		moduleInfos.add(info);
	}

	public List<UpdateMode> getUpdateModuleList() {
		return updateModuleList;
	}

	public synchronized void addUpdateModuleList(UpdateMode update) {
		updateModuleList.add(update);
	}
}
