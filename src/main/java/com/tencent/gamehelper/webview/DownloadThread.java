/*
 * Downloads one byte range of a file with an HTTP Range request and writes it in place into a
 * shared, pre-sized file, resuming from the offset DownloadDbHelper holds for this thread id and
 * url. After each chunk it saves the new offset and sends the chunk's length, tagged with the url,
 * to the handler; an IOException is sent as MSG_ERROR instead. cancel sets a volatile flag that is
 * read after each chunk, which lets the manager pause the download and later resume it from the
 * saved offset.
 */
package com.tencent.gamehelper.webview;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *@用途:下载线程
 */
public class DownloadThread extends Thread
{
    private String url;
    private String filePath;
    private int startPosition;
    private int endPosition;
    private int threadId;
    public static int MSG_PROGRESS = 200;
    public static int MSG_ERROR = 300;
    private Handler handler;
    private volatile boolean stopped;

    public DownloadThread(int threadId, int startPosition, int endPosition, String url,
                              String filePath, Handler handler)
    {
        this.threadId = threadId;
        this.endPosition = endPosition;
        this.startPosition = startPosition;
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
        stopped = false;
    }

    @Override
    public void run()
    {
        DownloadDbHelper dbHelper = null;
        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;

        try
        {
            dbHelper = DownloadDbHelper.getInstance();
            int pos = dbHelper.queryDownloadSize(threadId, url);
            // A saved offset equal to the range end means the range finished earlier, so nothing
            // is fetched or sent.
            if (pos == endPosition)
            {
                return;
            }
            // A resumed range first reports the bytes already on disk so the manager's total
            // includes them; e.g. a start of 3000 and a saved offset of 5000 sends 2000.
            if (pos != startPosition)
            {
                Message msg = Message.obtain();
                msg.obj = url;
                msg.what = MSG_PROGRESS;
                msg.arg1 = pos - startPosition;
                handler.sendMessage(msg);
            }

            // With no saved row the offset read is 0, so it is raised to the range start.
            pos = pos <= startPosition ? startPosition : pos;
            URL url = new URL(this.url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + pos + "-" + endPosition);
            conn.connect();
            // Only a partial answer starts at pos; a full file (200) belongs at offset 0 alone.
            if (pos != 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
            {
                throw new IOException("responseCode:" + conn.getResponseCode());
            }
            inputStream = conn.getInputStream();

            // 使用一个字节数组来作为写入文件的缓冲
            byte[] b = new byte[1024 * 40];
            int length = -1;
            randomAccessFile = new RandomAccessFile(filePath, "rw");
            // Each thread seeks to its own offset in the same file, which the manager sized before
            // starting them.
            randomAccessFile.seek(pos);
            long time= System.currentTimeMillis();
            while ((length = inputStream.read(b)) != -1)
            {
                randomAccessFile.write(b, 0, length);
                pos += length;

                // Saving after every chunk means a pause or failure resumes just after the last
                // chunk written.
                dbHelper.updateRecord(threadId, pos, this.url);

                Message msg = Message.obtain();
                msg.obj = this.url;
                msg.arg1 = length;
                // Every message carries its length, but at most one per 500 ms is marked
                // MSG_PROGRESS, so the manager counts each chunk while calling onProgress less
                // often.
                if(System.currentTimeMillis()-time > 500)
                {
                    time = System.currentTimeMillis();
                    msg.what = MSG_PROGRESS;
                }
                else
                {
                    msg.what = 1;
                }

                handler.sendMessage(msg);

                // The flag is checked only after a chunk is written and saved, so cancel takes
                // effect once the current read returns.
                if (stopped)
                {// 暂停
                    break;
                }
            }

            conn.disconnect();
        }
        catch (IOException e)
        {
            Message msg = Message.obtain();
            msg.obj = url;
            msg.what = MSG_ERROR;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (randomAccessFile != null)
                {
                    randomAccessFile.close();
                }
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (conn != null)
            {
                conn.disconnect();
            }
            stopped = true;
        }
    }

    public void cancel()
    {
        stopped = true;
    }
}
