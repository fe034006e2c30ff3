/*
 * Builds and sends two kinds of request reports to the stat service: request durations and request
 * failures. Each report starts from a fresh set of common parameters, adds request fields and is
 * tracked with the shared reported info from StatInitializer. Failure reports can come straight
 * from an error code, from a throwable, or from a volley error, which are all funnelled into
 * reportException. Every send is wrapped so a failure is only logged and never reaches the caller.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.ExceptionCodes;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.http.VolleyError;

import org.apache.http.client.ClientProtocolException;

public class HttpReporter {

	public static void reportDuration(Context context,int reqTag,String reqUrl,int connTime,int reqDuration,int retryTimes,int errType,String extraMsg) {
		try {
			// An empty URL is replaced by a fixed marker; URLs over 1002 characters are cut to
			// 1000, so lengths 1001 and 1002 pass unchanged while 1003 becomes 1000.
			if(TextUtils.isEmpty(reqUrl)) {
				reqUrl = "android exception  msg is null";
			}else if(reqUrl.length() > 1002) {
				reqUrl = reqUrl.substring(0, 1000);
			}
			ReportParams commonParams = ReportCommonParams.create();
			commonParams.put("module_id", reqTag);
			commonParams.put("conn_time", connTime);
	        commonParams.put("req_duration", reqDuration);
	        commonParams.put("req_url", reqUrl);
	        commonParams.put("retry_times", retryTimes);
	        commonParams.put("ckey", extraMsg);
	        StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cgi_duration", commonParams.getProperties() ,StatInitializer.getReportedInfo());
		}catch(Throwable e) {
			// Any failure while building or sending the report is logged and dropped.
			Logger.log("HttpReporter.java", 0, 20, "HttpReporter", "reportDuration(), " + e.toString());
		}
	}
	
	/**
	 * Delegates with a null extra message, so the ckey field is put as null.
	 */
	public static void reportDuration(Context context,int reqTag,String reqUrl,int connTime,int reqDuration,int retryTimes,int errType) {
		reportDuration(context, reqTag, reqUrl, connTime, reqDuration, retryTimes, errType, null);
	}


	public static void reportException(Context context, int reqTag, int errCode,
									   String reqUrl, String exceptionMsg, Throwable err, boolean isRetry,String ckey,int retryCount) {
		try {
			// A null context is replaced by the application context.
			if(context == null) {
				context = TencentVideo.getApplicationContext();
			}

			// For a client protocol error, the cause's text is prefixed to the message, since the
			// cause carries the underlying reason.
			if (err != null && (err instanceof ClientProtocolException) && err.getCause() != null
					&& err.getCause().toString() != null) {
				exceptionMsg = err.getCause().toString() + exceptionMsg;
			}

			// Same rule as the URL in reportDuration: empty becomes the fixed marker, over 1002
			// characters is cut to 1000.
			if(TextUtils.isEmpty(exceptionMsg)) {
				exceptionMsg = "android exception  msg is null";
			}else if(exceptionMsg.length() > 1002) {
				exceptionMsg = exceptionMsg.substring(0, 1000);
			}

			ReportParams commonParams = ReportCommonParams.create();
			commonParams.put("module_id", reqTag);
			commonParams.put("err_code", errCode);
			commonParams.put("req_url", reqUrl);
			commonParams.put("exception_desc", exceptionMsg);
			commonParams.put("ckey", ckey);
			commonParams.put("retry_times", retryCount);
			StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cgi_exception",
					commonParams.getProperties(),StatInitializer.getReportedInfo());
		} catch (Throwable e) {
			Logger.log("HttpReporter.java", 0, 20, "HttpReporter","reportException(), " + e.toString());
		}
	}

	public static void reportThrowable(int reqTag, String reqUrl,
			Throwable err, boolean isRetry,int retryCount) {
		// Code comes from ExceptionCodes, not HttpErrorCode; a null throwable still yields a
		// report with an empty message.
		int errCode =  ExceptionCodes.getErrorCode(err);
		String errMsg = (null == err) ? "" : err.toString();
		reportException(null, reqTag, errCode, reqUrl, errMsg, err, isRetry,null,retryCount);
	}

	public static void reportVolleyError(int reqTag,String url,VolleyError err,String ckey,int retryCount) {
		// A null error produces no report at all.
		if(err == null)
			return;
		
		if(err.networkResponse != null) {
			// a server response exists: report its status code as the error code
			reportException(TencentVideo.getApplicationContext(), reqTag, err.networkResponse.statusCode, url, null, null, true, ckey, retryCount);
			return;
		}else {
			// Without a response, the cause decides the code and message, and a null cause gives
			// an empty message.
			Throwable throwable = err.getCause();
			int errCode =  ExceptionCodes.getErrorCode(throwable);
			String errMsg = throwable == null ? "" : err.getCause().toString();
			reportException(null, reqTag,errCode , url, errMsg, throwable, true,ckey,retryCount);
		}
		
	}
}
