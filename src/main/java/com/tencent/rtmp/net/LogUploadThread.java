/*
 * Runs a file upload on its own thread: the connection's upload result string is passed back to
 * that same connection's dataCallback, with code -1 when the string is empty and 0 otherwise.
 */
package com.tencent.rtmp.net;

final class LogUploadThread extends Thread {
    final TXHttpUrlConnection connection;
    final String filePath;
    final String serverUrl;
    final String streamUrl;

    LogUploadThread(TXHttpUrlConnection connection, String filePath, String serverUrl, String streamUrl) {
        super();
        this.connection = connection;
        this.filePath = filePath;
        this.serverUrl = serverUrl;
        this.streamUrl = streamUrl;
    }

    @Override
    public final void run() {
        String result = this.connection.internalUploadFile(this.filePath, this.serverUrl, this.streamUrl);
        this.connection.dataCallback(result, result.isEmpty() ? -1 : 0);
    }
}
