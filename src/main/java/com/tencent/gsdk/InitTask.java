/*
 * Runnable that triggers a phone cell info query through DevicesInfo when it runs.
 */
package com.tencent.gsdk;

import com.tencent.gsdk.utils.DevicesInfo;

class InitTask
  implements Runnable
{
  final SpeedManager manager;

  InitTask(SpeedManager manager)
  {
    this.manager = manager;
  }

  @Override
  public void run()
  {
    DevicesInfo.getPhoneCellInfo(); 
  }
}
