/*
 * Immutable description of a VOD query, created only through VodRequestBuilder because the
 * constructor is private. The builder takes a required vid and optional setters, and build()
 * copies the current values into a new instance's final fields. SignatureInfo groups scheme, host,
 * path and token for a signed request. Unset fields keep Java defaults: null for references, 0 for
 * ints, false for booleans.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import java.util.Map;

public class VodRequest {

	private final String vid;
	private final String uin;
	private final int index;
	private final boolean charge;
	private final boolean flag;
	private final Map<String, String> headers;
	/**
	 * Filled by either setSignature or setOpenSignature; both write this one field.
	 */
	private final SignatureInfo signature;
	private final String cookie;
	private final String extra;
	/**
	 * No unit is enforced here; stays 0 when setTimeout is never called.
	 */
	private final int timeout;
	private final int format;
	private final String definition;
	private final boolean playType;
	private final boolean getCDN;
	/**
	 * Stored by reference like headers, so later changes the caller makes to the map show through
	 * the getter.
	 */
	private final Map<String, String> terminalProperty;
	private final int isGetDlna;
	
	/**
	 * 构造函数
	 */
	
	private VodRequest(VodRequestBuilder builder) {
		// Copies each builder field once, so later builder calls do not change this instance,
		// apart from edits made inside the shared maps or SignatureInfo.
		this.vid = builder.vid;
		this.uin = builder.uin;
		this.index = builder.index;
		this.charge = builder.charge;
		this.flag = builder.flag;
		this.headers = builder.headers;
		this.signature = builder.signature;
		this.cookie = builder.cookie;
		this.extra = builder.extra;
		this.timeout = builder.timeout;
		this.format = builder.format;
		this.definition = builder.definition;
		this.playType = builder.playType;
		this.getCDN = builder.getCDN;
		this.terminalProperty = builder.terminalProperty;
		this.isGetDlna = builder.isGetDlna;
	}

	public int getFormat() {
		return format;
	}

	public String getDefinition() {
		return definition;
	}

	public boolean isPlayType() {
		return playType;
	}

	public boolean isGetCDN() {
		return getCDN;
	}

	public Map<String, String> getTerminalProperty() {
		return terminalProperty;
	}

	public int getIsGetDlna() {
		return isGetDlna;
	}

	
	/**
	 * 获取VID
	 * @return VID值
	 */
	public String getVid() {
		return vid;
	}

	/**
	 * 获取Uin
	 * @return Uin
	 */
	public String getUin() {
		return uin;
	}
	
	/**
	 * 获取编号
	 * @return 编号
	 */
	public int getIndex() {
		return index;
	}


	/**
	 * 是否充值用户
	 * @return 是否为充值用户
	 */
	public boolean isCharge() {
		return charge;
	}
	
	/**
	 * 获取flag
	 * @return flag值
	 */
	public boolean isFlag() {
		return flag;
	}
	
	/**
	 * 获取请求签名信息
	 * @return 请求签名信息
	 */
	public SignatureInfo getSignature() {
		return signature;
	}
	
	/**
	 * 获取http请求头信息
	 * @return http请求头信息
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}
	
	/**
	 * 获取cookie
	 * @return Cookie字符串
	 */
	public String getCookie() {
		return cookie;
	}
	
	/**
	 * 获取额外参数
	 * @return 额外参数
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * 获取设置超时时间
	 * @return 超时时间
	 */
	public int getTimeout() {
		return timeout;
	}
	
	
	/**
	 * VodRequest builder
	 *
	 */
	public static class VodRequestBuilder {
		//必传参数
		private final String vid;
		//可选参数
		private int index;
		private String uin;
		private boolean charge;
		private boolean flag;
		private Map<String, String> headers;
		private SignatureInfo signature;
		private String cookie;
		private String extra;
		private int timeout;
		private int format;
		private String definition;
		private boolean playType;
		private boolean getCDN;
		private Map<String, String> terminalProperty;
		private int isGetDlna;
		
		/**
		 * 初始化 VodRequestBuilder
		 * @param vid  视频ID号
		 */
		public VodRequestBuilder(String vid) {
	        // vid is the only constructor argument; nothing checks it for null or empty.
	        this.vid = vid;
		}

		/**
		 * 设置编号
		 * @param index 编号
		 * @return VodRequestBuilder
		 */
		public VodRequestBuilder setIndex(final int index) {
			this.index = index;
			return this;
		}
		
		/**
		 * 设置是否充值
		 * @param charge 是否充值
		 * @return VodRequestBuilder
		 */
		public VodRequestBuilder setCharge(final boolean charge) {
			this.charge = charge;
			return this;
		}

		/**
		 * 设置flag
		 * @param flag flag值
		 * @return VodRequestBuilder
		 */
		public VodRequestBuilder setFlag(final boolean flag) {
			this.flag = flag;
			return this;
		}
		
		/**
		 * 设置http请求头信息
		 * @param headers http请求头信息
		 * @return VodRequestBuilder
		 */
		public VodRequestBuilder setHeaders(final Map<String, String> headers) {
			this.headers = headers;
			return this;
		}

		/**
		 * 设置请求签名信息
		 * @param signature 请求签名信息
		 * @return VodRequestBuilder
		 */
		public VodRequestBuilder setSignature(final SignatureInfo signature) {
			this.signature = signature;
			return this;
		}
		
		/**
		 * 设置Cookie
		 * @param cookie Cookie值
		 * @return VodRequestBuilder
		 */
		public VodRequestBuilder setCookie(final String cookie) {
			this.cookie = cookie;
			return this;
		}
		
		/**
		 * 设置额外字段
		 * @param extra 其它参数
		 * @return VodRequestBuilder
		 */
		public VodRequestBuilder setExtra(final String extra) {
			this.extra = extra;
			return this;
		}

		/**
		 * 设置超时时间
		 * @param timeout 超时时间
		 * @return VodRequestBuilder
		 */
		public VodRequestBuilder setTimeout(final int timeout) {
			this.timeout = timeout;
			return this;
		}
		
		public VodRequestBuilder setFormat(final int format) {
			this.format = format;
			return this;
		}

		public VodRequestBuilder setDefinition(final String definition) {
			this.definition = definition;
			return this;
		}

		public VodRequestBuilder setPlayType(final boolean playType) {
			this.playType = playType;
			return this;
		}

		public VodRequestBuilder setGetCDN(final boolean getCDN) {
			this.getCDN = getCDN;
			return this;
		}

		/** The open API signature; the same field as setSignature. */
		public VodRequestBuilder setOpenSignature(final SignatureInfo signature) {
			// Since both setters write the same field, whichever runs last wins.
			return setSignature(signature);
		}

		public VodRequestBuilder setTerminalProperty(final Map<String, String> terminalProperty) {
			this.terminalProperty = terminalProperty;
			return this;
		}

		public VodRequestBuilder setIsGetDlna(final int isGetDlna) {
			this.isGetDlna = isGetDlna;
			return this;
		}

	    /**
	     * Each call makes a new VodRequest from the builder's current values, so one builder can
	     * produce several requests that differ only in what was set between calls.
	     */
	    public VodRequest build() {
	    	return new VodRequest(this);
	    }
	}
	
	
	/**
	 * Has getters but no setters, so its values are fixed once constructed.
	 */
	public static class SignatureInfo {

		private String scheme;
		private String host;
		private String path;
		private String token;

		/**
		 * All four values are stored as given, without validation.
		 */
		public SignatureInfo(final String scheme, final String host, final String path, final String token) {
			this.scheme = scheme;
			this.host = host;
			this.path = path;
			this.token = token;
		}

		/**
		 * 获取主机名
		 * @return	主机名
		 */
		public String getHost() {
			return host;
		}

		/**
		 * 获取路径
		 * @return	路径
		 */
		public String getPath() {
			return path;
		}

		/**
		 * 获取URL scheme type
		 * @return	URL scheme type
		 */
		public String getScheme() {
			return scheme;
		}

		/**
		 * 获取签名串
		 * @return	签名串
		 */
		public String getToken() {
			return token;
		}
	}

}
