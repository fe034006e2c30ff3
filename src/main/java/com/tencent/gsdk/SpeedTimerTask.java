/*
 * TimerTask that, when its timer fires, force-stops acceleration for one domain and port through
 * SpeedManager.forceStop.
 */
package com.tencent.gsdk;

import java.util.TimerTask;

class SpeedTimerTask extends TimerTask {
  final SpeedManager manager;
  final String domain;
  final int vport;
 
  SpeedTimerTask(SpeedManager manager, String domain, int vport) {
    this.manager = manager;
    this.domain = domain;
    this.vport = vport;
  }

  @Override
  public void run() {
    manager.forceStop(this.domain, this.vport);
  }
}
