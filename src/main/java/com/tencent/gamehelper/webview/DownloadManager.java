/*
 * Downloads a zip over HTTP using several ranged threads, unzips it into the offline web directory
 * and records its version. startDownload runs on a background thread: it reads the content length,
 * checks storage and space, pre-sizes the file, splits it into threadCount ranges and starts a
 * DownloadThread per range, resuming from offsets saved in DownloadDbHelper. Each thread reports
 * bytes to the shared handler, which sums them, reports progress and, once the total is reached,
 * clears the saved offsets and unzips the file. A connectivity receiver pauses the threads on a
 * mobile network, setListener must be called before the first progress message, and release
 * unregisters the receiver.
 */
package com.tencent.gamehelper.webview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.update.DownloadMessages;
import com.tencent.gamehelper.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
	
	/**
	 * onProgress gets the fraction done, the kilobytes downloaded and the total in megabytes.
	 */
	public interface DownloadListener
	{
		void onProgress(double percent, double downloadSize, double fileSize);
		void onSuccess();
		void onFailure();
	}

	private int threadCount;

	private String url;

	private Context context;
	private DownloadListener listener;
	private DownloadThread[] threads;
	private int totalSize;

	private String savePath;

	private String fileName;

	private int version;

	public DownloadManager(Context context, int threadCount, String url,String fileName,int version) {
		super();
		this.context = context;
		this.threadCount = threadCount;
		this.url = url;
		this.fileName = fileName;
		this.version = version;

		context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

    /**
     * A no-argument Handler binds to the looper of the thread that builds the manager, so thread
     * messages and the failure posts from hasEnoughSpace are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        /**下载处理Handler**/
        private int downloadedBytes = 0;
        private int started = 0;
        private boolean finished = false;
        private double totalMb = 0;
        long start;
        @Override
        public synchronized void handleMessage(android.os.Message msg)
        {
            if (url.equals(msg.obj))
            {// 通过比较url以防错乱
                // The first message fixes totalMb and the timer, and a listener must be set by
                // then; e.g. a totalSize of 5242880 gives 5.0 MB.
                if (started == 0)
                {
                    if (listener == null)
                    {
                        throw new IllegalArgumentException(
                                "must set DownloadDataRefreshListener to refresh data !");
                    }
                    totalMb = totalSize / 1048576.0;
                    start = System.currentTimeMillis();
                    started++;
                }

                // Every message adds its arg1 bytes whatever its what value, including chunks not
                // marked for progress and the already-saved bytes a resumed thread reports first.
                downloadedBytes += msg.arg1;
                // On completion the saved offsets for the url are deleted and the zip is unzipped
                // to the offline dir plus fileName; only a successful unzip stores version under
                // fileName in the preferences.
                if (downloadedBytes >= totalSize && listener != null)
                {
                    DownloadDbHelper dbHelper = DownloadDbHelper.getInstance();
                    dbHelper.deleteByUrl(url);
                    
                	boolean success = ZipUtils.unzipFile(getSavePath(), DirManager.getOfflineWebDir() + fileName);
                    LogUtil.d("", "unzip");

                    if(success)
                    {
                    	GlobalPreferences.getInstance().putInt(fileName, version);
                    	listener.onSuccess();
                    }
                    else
                    {
                    	listener.onFailure();
                    }
                }

                if (msg.what == DownloadMessages.MSG_PROGRESS)
                {
                    long end = System.currentTimeMillis();
                    // Both branches report the same values, and the else branch also restarts the
                    // one-second timer; e.g. 524288 of 1048576 bytes gives 0.5, 512.0 KB and 1.0
                    // MB.
                    if (end - start < 1000)
                    {
                        double percent = (double) downloadedBytes * 1.0 / (double) totalSize;
                        double downSize = (double) downloadedBytes * 1.0 / 1024;
                        listener.onProgress(percent, downSize, totalMb);
                    }
                    else
                    {
                        double percent = (double) downloadedBytes * 1.0 / (double) totalSize;
                        double downSize = (double) downloadedBytes * 1.0 / 1024;
                        listener.onProgress(percent, downSize, totalMb);

                        start = System.currentTimeMillis();
                    }
                }
                else if (msg.what == DownloadMessages.MSG_ERROR)
                {
                    // finished lets only the first error reach the listener and the stat report,
                    // since several threads can fail.
                    if (finished)
                    {
                        return;
                    }
                    finished = true;
                    if (listener != null)
                    {
                    	listener.onFailure();
                    }
                    GameStatReporter.reportBattle20305();
                }
            }
        }
    };
    
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(null == intent || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
				return;
			
			// Switching to a mobile network cancels the threads, but their offsets stay in the
			// database, so a later startDownload resumes them.
			if(NetTools.getInstance().getNetType() == ConnectivityManager.TYPE_MOBILE)
			{
				pauseThreads();
			}
		}
	};

	public void startDownload()
	{
		ThreadManager.getInstance().postLowPriority(new Runnable() {
            @Override
            public void run() {
			RandomAccessFile accessFile = null;HttpURLConnection connection = null;try {
					// This request only reads the content length, and its connection is closed
					// once the local file is pre-sized to that length.
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					connection.connect();
					totalSize = connection.getContentLength();

					savePath = prepareFile();
					// Missing storage or space returns here before any thread starts; the listener
					// hears of it from prepareFile or hasEnoughSpace, not through MSG_ERROR.
					if (savePath != null && hasEnoughSpace(totalSize)) {
						accessFile = new RandomAccessFile(savePath, "rw");
						// 设置本地文件的长度
						accessFile.setLength(totalSize);
						connection.disconnect();
					}
					else 
					{
					    LogUtil.d("", "return");
					    return;
					}
			} catch (Exception e) {
						Message msg = Message.obtain();
						msg.obj = url;
						msg.what = DownloadMessages.MSG_ERROR;
						if(handler != null)
						{
							handler.sendMessage(msg);
						}
						e.printStackTrace();
						return;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				if (accessFile != null) {
					try {
						accessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

					// 每个线程下载文件的开始位置
					DownloadDbHelper dbHelper = DownloadDbHelper.getInstance();
					threads = new DownloadThread[threadCount];
					// Each range is totalSize/threadCount bytes and the last one also takes the
					// remainder; e.g. 10 bytes over 3 threads start at 0, 3 and 6 and end at 3, 6
					// and 10.
					for (int i = 0; i < threadCount; i++) {
						// 计算每个线程下载的开始位置
						int startPosition = i * (totalSize / threadCount);
						// 计算每个线程的预计结束下载的位置
						int endPosition = startPosition + totalSize / (threadCount);

						// 如果是最后一段
						if (i == threadCount - 1) {
							// 加上余下的字节，保证把文件完全下载完成
							endPosition += totalSize % (threadCount);
						}

						// A nonzero stored offset means the range was started in an earlier run,
						// so the thread resumes from it; otherwise a row holding the range start
						// is inserted first.
						int downSize = dbHelper.queryDownloadSize(i, url);
						if(downSize == 0)// 如果没有下载过
						{
							dbHelper.insertRecord(i,startPosition , url);
						}

						threads[i] = new DownloadThread(i, startPosition, 
								endPosition,url, savePath, handler);
						threads[i].start();
					}
				}
		});
	}

	/**
	 * Only sets each thread's stop flag, so a thread stops after its current chunk and its saved
	 * offset is kept.
	 */
	public void pauseThreads()
	{
		if(threads != null)
		{
			for (DownloadThread downloadThread : threads) {
				if(downloadThread != null)
				{
					downloadThread.cancel();
				}
			}
		}
	}
	
	/**
	 * Returns true only when free space in the offline dir is strictly greater than size;
	 * otherwise it posts onFailure to the handler's thread.
	 */
	@SuppressLint("NewApi")
	public boolean hasEnoughSpace(long size) 	
	{
		
	    boolean enough = false;
		final String state = Environment.getExternalStorageState();
		if(!state.equals(Environment.MEDIA_MOUNTED))
		{// 没有SD卡
			handler.post(new Runnable() {
				
				@Override
				public void run() 
				{
					if(listener != null)
					{
						listener.onFailure();
					}
				}
			});
		}
		else
		{
			File path = new File(DirManager.getOfflineWebDir());
			StatFs stat = new StatFs(path.getPath());
			long blockSize = 0;
			long availableBytes = 0;
			// getAvailableBytes exists from API 18; earlier versions multiply the available blocks
			// by the block size as a long.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				availableBytes = stat.getAvailableBytes();
			}
			else
			{
				blockSize = stat.getBlockSize();
				availableBytes = stat.getAvailableBlocks() * blockSize;
			}

			if(availableBytes > size)
			{// 可用空间
				enough = true;
			}
			else
			{
				handler.post(new Runnable() {
					
					@Override
					public void run() 
					{
						if(listener != null)
						{
							listener.onFailure();
						}
					}
				});
			}
		}

		return enough;
	}

	/**
	 * 创建文件
	 */
	private String prepareFile()
	{
		// Returns null after notifying the listener when external storage is not mounted;
		// otherwise it creates the offline dir and an empty zip file if they are absent.
		String savePath = null;
		final String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED))
		{// 有SD卡
			String dirPath = DirManager.getOfflineWebDir();
			File path = new File(dirPath);
			if(!path.exists())
			{
				path.mkdirs();
			}
			savePath = getSavePath();
			File file = new File(savePath);
			if(!file.exists())
			{
				try {
					file.createNewFile();
				} catch (IOException e) {
					if(listener != null)
					{
						listener.onFailure();
					}
					e.printStackTrace();
				}
			}
		}
		else
		{
			if(listener != null)
			{
				listener.onFailure();
			}
		}
		return savePath;
	}
	public String getSavePath() 
	{
		// The same fileName without .zip names the unzip target and the preferences key.
		return DirManager.getOfflineWebDir() + "/" + fileName + ".zip";
	}

	public void release()
	{
		pauseThreads();
		// Context and receiver are set to null after unregistering, so a second release only
		// pauses the threads.
		if(context != null && networkReceiver != null)
		{
			try {
				context.unregisterReceiver(networkReceiver);
				context = null;
				networkReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
}
