package com.tencent.qqlive.mediaplayer.api;

import java.util.ArrayList;

/**
 * What the video info CGI told of a video that the app may show: its current definition and the
 * definitions it can switch to.
 */
public class TVK_NetVideoInfo {

	/**
	 * One definition of the video: its key ("sd", "hd"...), id, shown name, size and whether it
	 * needs VIP.
	 */
	public static class DefnInfo {
		private String mDefn;
		private String mDefnName;
		private int mDefnId;
		private int vip;
		private long fileSize;

		public String getmDefn() {
			return mDefn;
		}

		public void setmDefn(String defn) {
			this.mDefn = defn;
		}

		public String getmDefnName() {
			return mDefnName;
		}

		public void setmDefnName(String defnName) {
			this.mDefnName = defnName;
		}

		public int getmDefnId() {
			return mDefnId;
		}

		public void setmDefnId(int defnId) {
			this.mDefnId = defnId;
		}

		public int getVip() {
			return vip;
		}

		public void setVip(int vip) {
			this.vip = vip;
		}

		public long getFileSize() {
			return fileSize;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}
	}

	private DefnInfo curDefinition;
	/** Null until the first definition is added. */
	private ArrayList<DefnInfo> definitionList;

	public DefnInfo getCurDefinition() {
		return curDefinition;
	}

	public void setCurDefinition(DefnInfo curDefinition) {
		this.curDefinition = curDefinition;
	}

	public ArrayList<DefnInfo> getDefinitionList() {
		return definitionList;
	}

	public void addDefinition(DefnInfo defnInfo) {
		if (definitionList == null) {
			definitionList = new ArrayList<DefnInfo>();
		}
		definitionList.add(defnInfo);
	}
}
