/*
 * Sends one module-update status report in two ways: an optional key-value event to a statistics
 * service, and a binary record over a plain TCP socket. Report is the entry point; it starts a
 * worker thread that saves local info, may call MTAReport by random sampling, then builds the
 * packet with FillReportData and writes it with sendReportData. The packet is a 22-byte header
 * followed by type-length-value fields made by the two formatData overloads and the byte-order
 * helpers. Device, app and SDK fields come from the LoadConfig returned by getLoadConfig, which
 * both send paths share.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.util.Log;

import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.report.StatInitializer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.Random;

public class ReportInfo {
	/**
	 * Destination of the binary report; sendReportData opens a new connection to this host and
	 * port for every report and closes it afterwards.
	 */
	private String hostString = "collector.example"; // 接收环境
	private int port = 1863; // 监听端口
	private static final String FILENAME = "ReportInfo.java";
	/**
	 * Sampling percentage read by Report: a report goes to the statistics service when
	 * nextInt(100), which is 0 to 99, is below it. So 0 or less never sends, 100 or more always
	 * sends, and 30 sends about three reports in ten.
	 */
	private int mRandomMTAReport = 0;	//随机MTA上报的概率(<0:不上报>	<0-100>)
	private Context mContext = null;

	public static final String BOSS_CMD_MODULEUPDATE = "boss_cmd_moduleupdate";
	private static final String APP_ID = "biz_type";
	private static final String APP_VER = "app";
	private static final String GUID = "guid";
	private static final String PROXY_VER = "proxy_ver";
	private static final String DEVID = "devid";
	private static final String SDK_VER = "sdk_ver";
	private static final String REPORT_TYPE = "report_type";
	private static final String REPORT_STEP = "step";
	private static final String SERVER_TYPE = "server_type";
	private static final String PROXY_VER_BEFORE = "proxy_ver_before";
	private static final String PROXY_VER_AFTER = "proxy_ver_after";
	private static final String SO_FILE_NAME = "so_file_name";
	private static final String DOWN_SPEED = "down_speed";
	private static final String ERR_CODE = "err_code";

	/**
	 * Source of the app version, device ID, GUID, SDK version and app ID that both report paths
	 * send; getLoadConfig creates a default one if setLoadConfig was never called.
	 */
	private LoadConfig mLoadConfig;

	private Random mRandom = new Random();

	public void setRandomMTAReport(int mRandomMTAReport) {
		this.mRandomMTAReport = mRandomMTAReport;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setLoadConfig(LoadConfig config) {
		this.mLoadConfig = config;
	}

	/**
	 * Lazily creates the config on first use, so callers never see null even without
	 * setLoadConfig.
	 */
	private LoadConfig getLoadConfig(){
		if(null == mLoadConfig){
			mLoadConfig = new LoadConfig();
		}
		return mLoadConfig;
	}

	/**
	 * 封装MTA上报参数
	 * 
	 */
	public void MTAReport(final int mErr, final int mReportType, final int mReportStep, final int mServiceType,
			final String mProxyVersionBeforeString, final String mProxyVersionAfterString,
			final String mModuleNameString, final int mDownloadSpeed) {
		// Builds the statistics event from the shared fields plus the call's own values; null
		// version and module strings become empty strings rather than being left out.
		Properties prop = new Properties();
		addGeneralPara(prop);
		prop.put(ERR_CODE, String.valueOf(mErr));
		prop.put(REPORT_TYPE, String.valueOf(mReportType));
		prop.put(REPORT_STEP, String.valueOf(mReportStep));
		prop.put(SERVER_TYPE, String.valueOf(mServiceType));
		prop.put(PROXY_VER_BEFORE, (null == mProxyVersionBeforeString) ? "" : mProxyVersionBeforeString);
		prop.put(PROXY_VER_AFTER, (null == mProxyVersionAfterString) ? "" : mProxyVersionAfterString);
		prop.put(SO_FILE_NAME, (null == mModuleNameString) ? "" : mModuleNameString);
		prop.put(DOWN_SPEED, mDownloadSpeed);

		//MTA上报
		if(null != mContext){
			// Any exception from the statistics call is discarded and the log line still prints.
			// With a null context the method sends nothing and logs nothing.
			try {
				StatServiceImpl.trackCustomKVEvent(mContext, BOSS_CMD_MODULEUPDATE, prop, StatInitializer.getReportedInfo());
			} catch (Exception e){
			}
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[MTAReport] 上报完成 :" + mModuleNameString);
		}
	}


	/**
	 * Adds the fields common to every statistics event; the proxy version is the same fixed string
	 * that FillReportData writes into the binary packet.
	 */
	private void addGeneralPara(Properties prop){
		prop.put(APP_VER, getLoadConfig().getLocalInfo().getAppVersionNameString());
		prop.put(PROXY_VER, "1.0.0.19");
		prop.put(DEVID, getLoadConfig().getLocalInfo().getDeviceIDString());
		prop.put(GUID, getLoadConfig().getLocalInfo().getGuidString());
		prop.put(SDK_VER, getLoadConfig().getLocalInfo().getSdkVersionString());
		prop.put(APP_ID, getLoadConfig().getLocalInfo().getAppIDString());
	}
	/**
	 * 上报函数
	 * 
	 * @param mErr
	 *            错误码
	 * @param mReportType
	 *            上报类型
	 * @param mReportStep
	 *            上报步骤
	 * @param mServiceType
	 *            服务类型
	 * @param mProxyVersionBeforeString
	 *            上报前的版本号
	 * @param mProxyVersionAfterString
	 *            上报后的版本号
	 * @param mModuleNameString
	 *            出错文件名
	 * @param mDownloadSpeed
	 *            下载速度
	 */
	public void Report(final int mErr, final int mReportType, final int mReportStep, final int mServiceType,
			final String mProxyVersionBeforeString, final String mProxyVersionAfterString,
			final String mModuleNameString, final int mDownloadSpeed) {
		// 需要往Monitor发送数据 构造数据结构
		try {
			// Each call starts its own thread, so reporting never blocks the caller. Anything
			// thrown inside run() is caught and dropped, so a failed build or send leaves no
			// trace. The outer catch only covers creating or starting the thread.
			Thread contentParams = new Thread(new Runnable() {
				@Override
				public void run() {
					// Local info is saved before anything is read from the config, on the worker
					// thread rather than the caller's.
					getLoadConfig().SaveLocalInfo();
					try {
						// Only the statistics event is sampled; the binary packet below is built
						// and sent on every call.
						if(mRandom.nextInt(100) < mRandomMTAReport){
							MTAReport(mErr, mReportType, mReportStep, mServiceType, mProxyVersionBeforeString, mProxyVersionAfterString, mModuleNameString, mDownloadSpeed);
						}
						byte[] reportBuf = FillReportData(mErr, mReportType, mReportStep, mServiceType,
								mProxyVersionBeforeString, mProxyVersionAfterString, mModuleNameString, mDownloadSpeed);
						sendReportData(reportBuf, hostString, port);
					} catch (Throwable e) {
					}
				}
			});
			contentParams.start();
		} catch (Throwable e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[Report] 上报发生错误 " + e.toString());
		}
	}

	/**
	 * 封装上报数据
	 * 
	 * @param mErr
	 * @param mreportType
	 * @param mReportStep
	 * @param mServiceType
	 * @param mProxyVersionBeforeString
	 * @param mProxyVersionAfterString
	 * @param mModuleNameString
	 * @param mDownloadSpeed
	 * @return
	 */
	private byte[] FillReportData(int mErr, int mreportType, int mReportStep, int mServiceType,
			String mProxyVersionBeforeString, String mProxyVersionAfterString, String mModuleNameString,
			int mDownloadSpeed) {
		/* 封装数据 */
		short contentLen = 0;
		byte[] reportBuf = null;
		// Header values are fixed constants. Their byte orders differ by field: sequence, type and
		// version are big-endian, the flag is little-endian.
		byte[] HeadSeqBuf = intToBigEndian(11223344);
		byte[] HeadTypeBuf = shortToBigEndian((short) 31);
		byte[] HeadFlagBuf = shortToLittleEndian((short) 2);
		byte[] HeadVersionBuf = shortToBigEndian((short) 2);

		// Integer fields always use declared length 4, so each adds 8 bytes (2 type + 2 length + 4
		// value) to contentLen.
		byte[] errCodeBuf = formatData((short) 3101, (short) 4, mErr);
		contentLen += errCodeBuf.length;

		// String TLVs pass String.length(), but formatData sizes and declares the value from
		// getBytes().
		byte[] app_VerBuf = formatData((short) 3102,
				(short) getLoadConfig().getLocalInfo().getAppVersionNameString().length(),
				getLoadConfig().getLocalInfo().getAppVersionNameString());
		contentLen += app_VerBuf.length;

		byte[] proxy_VerBuf = formatData((short) 3103,
				(short) "1.0.0.19".length(), "1.0.0.19");
		contentLen += proxy_VerBuf.length;

		byte[] down_SpeedBuf = formatData((short) 3104, (short) 4, mDownloadSpeed);
		contentLen += down_SpeedBuf.length;

		byte[] devIDBuf = formatData((short) 10,
				(short) getLoadConfig().getLocalInfo().getDeviceIDString().length(),
				getLoadConfig().getLocalInfo().getDeviceIDString());
		contentLen += devIDBuf.length;

		byte[] guidBuf = formatData((short) 7,
				(short) getLoadConfig().getLocalInfo().getGuidString().length(), getLoadConfig().getLocalInfo().getGuidString());
		contentLen += guidBuf.length;

		byte[] reportTypeBuf = formatData((short) 3105, (short) 4, mreportType);
		contentLen += reportTypeBuf.length;

		byte[] reportStepBuf = formatData((short) 3106, (short) 4, mReportStep);
		contentLen += reportStepBuf.length;

		byte[] serverTypeBuf = formatData((short) 3107, (short) 4, mServiceType);
		contentLen += serverTypeBuf.length;

		// Running count of fields written into the body; it ends at 14, matching the 14 field
		// buffers copied after the header, and goes into the last header slot.
		short nTLVCount = 0;
		nTLVCount += 1;
		nTLVCount += 1;
		nTLVCount += 1;
		nTLVCount += 1;
		nTLVCount += 1;
		nTLVCount += 1;
		nTLVCount += 1;
		nTLVCount += 1;
		nTLVCount += 1;

		// A null string is sent as an empty value, giving a 4-byte field with length 0.
		short proxybeforeLen = (null == mProxyVersionBeforeString) ? (short) 0 : (short) mProxyVersionBeforeString
				.length();
		byte[] proxyVerBeforeBuf = formatData((short) 3108, proxybeforeLen,
				(null == mProxyVersionBeforeString) ? "" : mProxyVersionBeforeString);
		contentLen += proxyVerBeforeBuf.length;

		short proxyAfterLen = (null == mProxyVersionAfterString) ? (short) 0 : (short) mProxyVersionAfterString
				.length();
		byte[] proxyVerAfterBuf = formatData((short) 3109, proxyAfterLen,
				(null == mProxyVersionAfterString) ? "" : mProxyVersionAfterString);
		contentLen += proxyVerAfterBuf.length;

		short moduleNameLen = (null == mModuleNameString) ? (short) 0 : (short) mModuleNameString.length();
		byte[] soFileNameBuf = formatData((short) 3110, moduleNameLen,
				(null == mModuleNameString) ? "" : mModuleNameString);
		contentLen += soFileNameBuf.length;
		nTLVCount += 1;
		nTLVCount += 1;
		nTLVCount += 1;

		byte[] sdk_VerBuf = formatData((short) 3111,
				(short) getLoadConfig().getLocalInfo().getSdkVersionString().length(),
				getLoadConfig().getLocalInfo().getSdkVersionString());
		contentLen += sdk_VerBuf.length;

		// The app ID string is parsed as a decimal integer. A non-numeric value throws here, which
		// the thread in Report swallows, so no packet is sent for that report.
		byte[] app_idBuf = formatData((short) 80, (short) 4,
				Integer.valueOf(getLoadConfig().getLocalInfo().getAppIDString()));
		contentLen += app_idBuf.length;

		// 总长度 = 22字节报文头 + 内容长度
		byte[] HeaderLen = intToBigEndian(22 + contentLen);
		// contentLen is the byte total of all field buffers, added up after each formatData call.
		// The total-length field is 22 plus that value: for example 22 + 150 = 172.
		byte[] contentLenBuf = shortToLittleEndian(contentLen);
		// Fixed marker written big-endian at header offset 14.
		byte[] tencentMagicBuf = intToBigEndian(331523825);
		nTLVCount += 1;
		nTLVCount += 1;
		byte[] totalTLVCountBuf = shortToLittleEndian(nTLVCount);

		int pos = 0;
		// Header layout, 22 bytes: total length (4, big-endian), sequence (4), type (2), flag (2),
		// version (2), content length (2, little-endian), marker (4), field count (2,
		// little-endian). The offsets add up to 22, which is why temp and the final size use that
		// number.
		byte[] temp = new byte[22];
		System.arraycopy(HeaderLen, 0, temp, pos, HeaderLen.length);
		pos += HeaderLen.length;
		System.arraycopy(HeadSeqBuf, 0, temp, pos, HeadSeqBuf.length);
		pos += HeadSeqBuf.length;
		System.arraycopy(HeadTypeBuf, 0, temp, pos, HeadTypeBuf.length);
		pos += HeadTypeBuf.length;
		System.arraycopy(HeadFlagBuf, 0, temp, pos, HeadFlagBuf.length);
		pos += HeadFlagBuf.length;
		System.arraycopy(HeadVersionBuf, 0, temp, pos, HeadVersionBuf.length);
		pos += HeadVersionBuf.length;
		System.arraycopy(contentLenBuf, 0, temp, pos, contentLenBuf.length);
		pos += contentLenBuf.length;
		System.arraycopy(tencentMagicBuf, 0, temp, pos, tencentMagicBuf.length);
		pos += tencentMagicBuf.length;
		System.arraycopy(totalTLVCountBuf, 0, temp, pos, totalTLVCountBuf.length);

		/* 报文写入报文头 */
		reportBuf = new byte[22 + contentLen];
		// Fields are copied in the same order they were built. reportBuf is sized from contentLen,
		// so the buffers written here must be exactly the ones counted above, or arraycopy runs
		// past the end.
		pos = 0;
		System.arraycopy(temp, 0, reportBuf, pos, temp.length); // 增加头部
		pos += temp.length;
		System.arraycopy(errCodeBuf, 0, reportBuf, pos, errCodeBuf.length);
		pos += errCodeBuf.length;
		System.arraycopy(app_VerBuf, 0, reportBuf, pos, app_VerBuf.length);
		pos += app_VerBuf.length;
		System.arraycopy(proxy_VerBuf, 0, reportBuf, pos, proxy_VerBuf.length);
		pos += proxy_VerBuf.length;
		System.arraycopy(down_SpeedBuf, 0, reportBuf, pos, down_SpeedBuf.length);
		pos += down_SpeedBuf.length;
		System.arraycopy(devIDBuf, 0, reportBuf, pos, devIDBuf.length);
		pos += devIDBuf.length;
		System.arraycopy(guidBuf, 0, reportBuf, pos, guidBuf.length);
		pos += guidBuf.length;
		System.arraycopy(reportTypeBuf, 0, reportBuf, pos, reportTypeBuf.length);
		pos += reportTypeBuf.length;
		System.arraycopy(reportStepBuf, 0, reportBuf, pos, reportStepBuf.length);
		pos += reportStepBuf.length;
		System.arraycopy(serverTypeBuf, 0, reportBuf, pos, serverTypeBuf.length);
		pos += serverTypeBuf.length;
		System.arraycopy(proxyVerBeforeBuf, 0, reportBuf, pos, proxyVerBeforeBuf.length);
		pos += proxyVerBeforeBuf.length;
		System.arraycopy(proxyVerAfterBuf, 0, reportBuf, pos, proxyVerAfterBuf.length);
		pos += proxyVerAfterBuf.length;
		System.arraycopy(soFileNameBuf, 0, reportBuf, pos, soFileNameBuf.length);
		pos += soFileNameBuf.length;

		System.arraycopy(sdk_VerBuf, 0, reportBuf, pos, sdk_VerBuf.length);
		pos += sdk_VerBuf.length;

		System.arraycopy(app_idBuf, 0, reportBuf, pos, app_idBuf.length);
		pos += app_idBuf.length;

		return reportBuf;
	}

	/**
	 * 发送上报数据
	 * 
	 * @return
	 */
	private int sendReportData(byte[] reportData, String IP, int port) {
		// Writes the whole packet in one call and reads no reply. Connection and write errors are
		// logged, not thrown. The socket is closed in finally even after a failure, and the return
		// value is always 0.
		Socket socket = null;
		try {
			socket = new Socket(IP, port);
			OutputStream os = socket.getOutputStream();
			os.write(reportData);
			os.close();
		} catch (UnknownHostException e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[sendReportData] 错误: " + e.toString());
		} catch (IOException e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[sendReportData] 错误: " + e.toString());
		} catch (Throwable e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[sendReportData] 错误: " + e.toString());
		} finally {
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		return 0;
	}

	/**
	 * 字符封装数据
	 * 
	 * @param mType
	 * @param length
	 * @param content
	 * @return
	 */
	private byte[] formatData(short mType, short length, String content) {
		// Buffer size is the encoded byte count plus 4 header bytes.
		byte[] bytes = content.getBytes();
		// The value's encoded byte length, not the length argument, sets the buffer size and the
		// written length field. For example, "1.2.3" gives 5 bytes, so the result is 9 bytes: type
		// (2, little-endian), length 5 (2, little-endian), then the bytes.
		ByteBuffer buf = ByteBuffer.allocate(bytes.length + 4);
		byte[] tType = shortToLittleEndian(mType);
		buf.put(tType);
		byte[] Len = shortToLittleEndian((short) bytes.length);
		buf.put(Len);

		buf.put(bytes);
		return buf.array();

	}

	/**
	 * Integer封装数据
	 * 
	 * @param mType
	 * @param length
	 * @param content
	 * @return
	 */
	private byte[] formatData(short mType, short length, int content) {

		// Buffer size comes from the length argument. Every caller passes 4, giving exactly room
		// for the 4-byte little-endian int.
		ByteBuffer buf = ByteBuffer.allocate(length + 4);
		byte[] tType = shortToLittleEndian(mType);
		buf.put(tType);
		byte[] Len = shortToLittleEndian(length);
		buf.put(Len);

		buf.put(intToLittleEndian(content));
		return buf.array();

	}

	/**
	 * 数据类型short，长度16, 高位在前，低位在后
	 * 
	 * @param a
	 * @return
	 */
	public byte[] shortToBigEndian(short a) {
		// Writes the high byte first: 31 becomes {0x00, 0x1F}.
		return new byte[] { (byte) (a >> 8), (byte) (a >> 0), };
	}

	/**
	 * 数据类型int，长度32, 高位在前，低位在后 注意这里i右移移动的是24 16 8 0,不是8,4,2,0
	 * 
	 * @param a
	 * @return
	 */
	public byte[] intToBigEndian(int a) {
		return new byte[] { (byte) (a >> 24), (byte) (a >> 16), (byte) (a >> 8), (byte) (a >> 0), };
	}

	/**
	 * 数据类型short，长度16, 高位在后，低位在前
	 * 
	 * @param a
	 * @return
	 */
	public byte[] shortToLittleEndian(short a) {
		// Writes the low byte first: 31 becomes {0x1F, 0x00}, the order used for every field type
		// and length.
		byte[] d = new byte[2];
		d[1] = (byte) (a >> 8);
		d[0] = (byte) (a >> 0);
		return d;
	}

	/**
	 * 数据类型int，长度32, 高位在后，低位在前 注意这里i右移移动的是24 16 8 0,不是8,4,2,0
	 * 
	 * @param a
	 * @return
	 */
	public byte[] intToLittleEndian(int a) {
		// Lowest byte goes at index 0: 258 becomes {0x02, 0x01, 0x00, 0x00}.
		byte[] d = new byte[4];
		d[3] = (byte) (a >> 24);
		d[2] = (byte) (a >> 16);
		d[1] = (byte) (a >> 8);
		d[0] = (byte) (a >> 0);
		return d;
	}

}
