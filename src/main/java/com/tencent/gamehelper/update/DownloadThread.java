/*
 * Downloads one byte range, startPos to endPos, of a URL into a shared file using an HTTP Range
 * request, resuming from the offset DownloadDbHelper holds for this thread and URL. It reports to
 * the handler with the URL in obj: MSG_PROGRESS with arg1 as bytes added since the previous report
 * and arg2 1111 (done) or 1112 (stopped by cancel before endPos), MSG_STOPPED when paused at
 * start, and MSG_ERROR on failure. When run ends, the offset reached is written back to the
 * database.
 */
package com.tencent.gamehelper.update;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自定义任务处理类
 * */
public class DownloadThread extends Thread{
	private int threadId;
	private int startPos;
	private int endPos;
	private String url;
	private String filePath;
	/**
	 * Set from other threads by cancel and by run on exit; volatile so the copy loop sees the
	 * change.
	 */
	private volatile boolean finished;
	/**
	 * Read only once, before connecting, to choose which first message is sent.
	 */
	private volatile boolean paused;
	private Handler handler;
	
	public static int MSG_PROGRESS = 200;
	public static int MSG_ERROR = 300;
	public static int MSG_STOPPED = 400;
	
	
	public DownloadThread(int threadId, int startPos, int endPos, String url, String filePath, Handler handler) {
		
		this.threadId = threadId;
		this.endPos = endPos;
		this.startPos = startPos;
		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
		finished = false;
		paused = false;
	}
	
	@Override
	public void run() {
		DownloadDbHelper db = DownloadDbHelper.getInstance();
		int downloadSize = db.getDownloadSize(threadId, url);// 数据库读取的
		
		// The stored offset already reaches endPos, so it reports completion with 0 new bytes and
		// returns without connecting.
		if(downloadSize >= endPos)//已经下载完成
		{
			Message msg = Message.obtain();
			msg.obj = url;
			msg.arg1 = 0;
			msg.arg2 = 1111;//下载成功
			msg.what = MSG_PROGRESS;
			handler.sendMessage(msg);
			
			return ;
		}
		
		//已经暂停下载
		if(paused)
		{
			Message msg = Message.obtain();
			msg.what = MSG_STOPPED;
			msg.obj = url;
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
		else {//下载开始
			Message msg = Message.obtain();
			msg.what = MSG_PROGRESS;
			msg.obj = url;
			// Reports bytes already on disk from an earlier run. With no stored row downloadSize
			// is 0, so nothing is reported when it does not pass startPos.
			msg.arg1 = downloadSize > startPos ? downloadSize - startPos : 0;
			handler.sendMessage(msg);
		}
		
		// An offset at or below startPos means nothing is saved for this range. Example: with
		// startPos 1000 and a stored 0, the download resumes at 1000.
		if(downloadSize <= startPos)
			downloadSize = startPos;
		
   
		HttpURLConnection con = null;
		InputStream is = null;
		RandomAccessFile rf = null;
		
		int pos = downloadSize;
		try{
		    con = (HttpURLConnection)new URL(url).openConnection();
		    con.setConnectTimeout(5000);
		    con.setRequestMethod("GET");
		    // HTTP ranges include both ends. Example: offset 1000 and endPos 1999 send
		    // "bytes=1000-1999".
		    con.setRequestProperty("Range", "bytes=" + downloadSize + "-" +endPos);
		    int responseCode = 0;
		    con.connect();
		    responseCode = con.getResponseCode();
		    Log.i("devuser", "responseCode："+responseCode);
			// A 206 is accepted at any offset; a 200 sends the body from byte 0, so it is accepted
			// only when writing starts at offset 0.
			if(responseCode == HttpURLConnection.HTTP_PARTIAL || (responseCode == HttpURLConnection.HTTP_OK && downloadSize == 0)){//成功
			    int contentLength = con.getContentLength();
			    is = con.getInputStream();
				byte[] buff = new byte[1024 * 4];
				int len = 0;
				rf = new RandomAccessFile(filePath, "rw");
				rf.seek(downloadSize);
				pos = downloadSize;
				
				while((len = is.read(buff)) != -1) {
					rf.write(buff, 0, len);
					pos += len;
					// 每下载2%就通知进度
					if(pos - downloadSize > contentLength / 50){
						Message msg = Message.obtain();
						msg.what = MSG_PROGRESS;
						msg.obj = url;
						msg.arg1 = pos - downloadSize;
						handler.sendMessage(msg);
						downloadSize = pos; 
					}
					
					if(finished){
						break;
					}
				}

				// Sends the bytes not yet reported, so the deltas received add up to everything
				// written.
				Message msg = Message.obtain();
				msg.obj = url;
				msg.arg1 = pos - downloadSize;
				msg.arg2 = 1111;//下载成功
				if(pos < endPos && finished){
					msg.arg2 = 1112;//暂停
				} 
				msg.what = MSG_PROGRESS;
				handler.sendMessage(msg);
			}
			else {
				throw new Exception("responseCode:" + responseCode);
			}
		}catch(Exception e){
			Message msg = Message.obtain();
			msg.obj = url;
			msg.what = MSG_ERROR;
			handler.sendMessage(msg);
			Log.i("devuser","e:"+e.getMessage());
			e.printStackTrace();
		}finally{
			// After any exit, isFinished reports true.
			finished = true;
			// Saves the resume offset on every exit. pos starts at the resume offset, so a copy
			// that never began keeps any earlier stored progress.
			db.updateDownloadSize(threadId, pos, url);
			// Errors while closing are ignored, so they cannot replace a message already sent.
			try{
				if(con != null){
					con.disconnect();
				}
				if(is != null){
					is.close();
				}
				if(rf != null){
					rf.close();
				}
			}catch(Exception ex){
				
			}
		}
	}
	
	/**
	 * Stops the copy after the current buffer; a range cut short this way is reported with 1112.
	 */
	public void cancel(){
		finished = true;
	}
	
	public boolean isFinished(){
		return finished;
	}
	
	public void setPaused(boolean pause){
		paused = pause;
	}
}
