/*
 * Callback that receives a single result of any type.
 */
package com.tencent.gamehelper.utils;

public interface ResultListener {
  void onResult(Object msg);
}
