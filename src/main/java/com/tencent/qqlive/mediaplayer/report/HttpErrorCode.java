/*
 * Maps a network or parsing throwable to a negative integer report code, falling back to -11100
 * for null or unknown types.
 */
package com.tencent.qqlive.mediaplayer.report;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.CircularRedirectException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class HttpErrorCode {

	public static int toErrorCode(Throwable e) {
		// Default for a null throwable and for any type not matched below.
		int errCode = -11100;
		if (null == e)
			return errCode;
		// The first matching branch decides the code.
		if (e instanceof ConnectTimeoutException) {
			errCode = -10003;
		} 
		else if (e instanceof SocketTimeoutException) {
			errCode = -10004;
		}
		else if (e instanceof UnknownHostException){
			errCode = -10001;
		}
		else if(e instanceof FileNotFoundException){
			errCode = -10009;
		}
		else if(e instanceof ConnectException){
			// A connect failure whose text says the network is unreachable gets the same code as
			// an unknown host.
			if(e.toString().contains("Network is unreachable")){
				errCode = -10001;
			}else{
				errCode = -10002;
			}
		}
		else if (e instanceof HttpResponseException) {
			errCode = -11100;
			try {
				 int status = ((HttpResponseException) e).getStatusCode();
				 // A positive HTTP status maps to -10000 minus it, e.g. 404 gives -10404; zero or
				 // negative maps below -11000, e.g. 0 gives -11000.
				 if (status > 0) {
					 errCode = -10000 - status;
				 } else {
					 errCode = status - 11000;
				 }
			}catch (Throwable err){
			}
			// 需要用HTTP协议中的错误码来标识
		}
		else if (e instanceof CircularRedirectException) {
			errCode = -10013;
		}
		else if(e instanceof ClientProtocolException){
			errCode = -10012;
		}
		else if(e instanceof JSONException){
			errCode = -11102;
		}
		else if(e instanceof NoHttpResponseException){
			errCode = -10014;
		}
		else {
			errCode = -11100;
		}
		return errCode;
	}
	
}
