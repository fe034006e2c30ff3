package com.tencent.qqlive.mediaplayer.vodcgi;

import java.util.Map;

/**
 * Immutable snapshot of the values gathered by VodParamsBuilder. Every field is assigned once in
 * the constructor and never reassigned.
 */
public class VodParams {

	private final String vid;
	private final String uin;
	private final int channelType;
	private final boolean charge;
	private final boolean flag;
	private final Map<String, String> headers;
	private final String playKey;
	private final String cookie;
	private final int index;
	private final String extra;
	private final int format;
	private final String vt;
	private final int reserved1;
	private final int reserved2;
	
	/**
	 * 构造函数
	 */
	
	public VodParams(VodParamsBuilder builder) {
		// Copies every builder field, including channelType, index, vt, reserved1 and reserved2,
		// which have no setter in the builder. Those keep their Java defaults of 0 or null.
		this.vid = builder.vid;
		this.uin = builder.uin;
		this.channelType = builder.channelType;
		this.charge = builder.charge;
		this.flag = builder.flag;
		// The headers map is stored by reference, so later changes to the caller's map show
		// through getHeaders.
		this.headers = builder.headers;
		this.playKey = builder.playKey;
		this.cookie = builder.cookie;
		this.index = builder.index;
		this.extra = builder.extra;
		this.format = builder.format;
		this.vt = builder.vt;
		this.reserved1 = builder.reserved1;
		this.reserved2 = builder.reserved2;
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
	 * 是否充值用户
	 * @return 是否为充值用户
	 */
	public boolean isCharge() {
		return charge;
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
	 * 获取视频类型
	 * @return 视频类型
	 */
	public int getType() {
		// Returns index. VkeyFetcher uses this value as the first ckey extra flag when the request
		// headers do not mark a toushe request.
		return index;
	}
	
	/**
	 * 获取vt参数
	 * @return vt参数
	 */

	public String getVt() {
		// The builder has no setter for vt, so objects built through the shown setters return null
		// here.
		return vt;
	}
	
	/**
	 * 获取format参数
	 * @return format参数
	 */
	public int getFormat() {
		return format;
	}

	/**
	 * VodParams builder
	 *
	 */
	public static class VodParamsBuilder {
		//必传参数
		private final String vid;
		//可选参数
		private int channelType;
		private String uin;
		private boolean charge;
		private boolean flag;
		private Map<String, String> headers;
		private String playKey;
		private String cookie;
		private int index;
		private String extra;
		private int format;
		private String vt;
		private int reserved1;
		private int reserved2;
		
		/**
		 * 初始化 VodParamsBuilder
		 * @param vid  视频ID号
		 */
		public VodParamsBuilder(String vid) {
			// vid is the only value the builder requires. It is not checked here; VkeyFetcher
			// rejects a null or empty vid.
			this.vid = vid;
		}

		/**
		 * 设置 设置Uin值
		 * @param uin Uin值
		 * @return VodParamsBuilder
		 */
		public VodParamsBuilder setUin(final String uin) {
			this.uin = uin;
			return this;
		}

		/**
		 * 设置是否充值
		 * @param charge 是否充值
		 * @return VodParamsBuilder
		 */
		public VodParamsBuilder setCharge(final boolean charge) {
			this.charge = charge;
			return this;
		}

		/**
		 * 设置flag
		 * @param flag flag值
		 * @return VodParamsBuilder
		 */
		public VodParamsBuilder setFlag(final boolean flag) {
			this.flag = flag;
			return this;
		}

		/**
		 * 设置http请求头信息
		 * @param headers http请求头信息
		 * @return VodParamsBuilder
		 */
		public VodParamsBuilder setHeaders(final Map<String, String> headers) {
			this.headers = headers;
			return this;
		}

		/**
		 * 设置播放key
		 * @param playKey key串
		 * @return VodParamsBuilder
		 */
		public VodParamsBuilder setPlayKey(final String playKey) {
			this.playKey = playKey;
			return this;
		}

		/**
		 * 设置Cookie
		 * @param cookie Cookie值
		 * @return VodParamsBuilder
		 */
		public VodParamsBuilder setCookie(final String cookie) {
			this.cookie = cookie;
			return this;
		}
		
		/**
		 * 设置额外字段
		 * @param extra 其它参数
		 * @return VodParamsBuilder
		 */
		public VodParamsBuilder setExtra(final String extra) {
			this.extra = extra;
			return this;
		}
		
		/**
		 * 设置format参数
		 * @param format format参数
		 * @return VodParamsBuilder
		 */
		public VodParamsBuilder setFormat(final int format) {
			this.format = format;
			return this;
		}
	}

}
