/*
 * Implementing classes read these constants by their simple names.
 */
package com.tencent.imcore;

public abstract interface internalConstants
{
  public static final String IMCORE_VERSION = "2.5.6";
  public static final int MAX_CACHE_MSG_NUM = 20;
}
