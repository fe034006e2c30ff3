/*
 * Declares reads of a file's bytes, its size and its time by path; each can throw IOException, and
 * FactoryManager.getEncryptFileIO returns this type.
 */
package com.tencent.httpproxy.apiinner;

import java.io.IOException;

public abstract interface EncryptFileIO
{
  public abstract long readFile(String filePath, byte[] buf, final int iOffSet, final long iReadSize) throws IOException;
  public abstract long getFileSize(String filePath) throws IOException;
  public abstract long getFileTime(String filePath) throws IOException;
}
