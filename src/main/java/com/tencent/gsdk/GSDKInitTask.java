/*
 * Runnable that carries the init arguments, so GSDKPlatform can run the Context-based GSDKInit on
 * the activity's UI thread.
 */
package com.tencent.gsdk;

import android.app.Activity;

final class GSDKInitTask
  implements Runnable
{
  final Activity activity;
  final String appKey;
  final boolean debug;
  final int zoneId;
  final boolean env;

  GSDKInitTask(Activity activity, String appKey, boolean debug, int zoneId, boolean env)
  {
    this.activity = activity;
    this.appKey = appKey;
    this.debug = debug;
    this.zoneId = zoneId;
    this.env = env;
  }

  @Override
  public void run()
  {
    // The Activity argument selects the Context overload, which loads the native library and then
    // initializes SpeedManager.
    GSDKPlatform.GSDKInit(this.activity, this.appKey, this.debug, this.zoneId, this.env);
  }
}
