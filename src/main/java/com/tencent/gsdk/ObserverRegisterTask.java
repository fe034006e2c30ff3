/*
 * Runnable that adds a GHObserver to the manager's list unless the same instance is already there.
 */
package com.tencent.gsdk;

class ObserverRegisterTask
  implements Runnable
{
  final SpeedManager manager;
  final GHObserver observer;

  ObserverRegisterTask(SpeedManager manager, GHObserver observer)
  {
    this.manager = manager;
    this.observer = observer;
  }

  @Override
  public void run()
  {
    for (GHObserver observer : manager.ghObservers) {
      // Compares by identity, not equals, so two equal but distinct observers both get added.
      if (observer == this.observer)
        return;
    }

    manager.ghObservers.add(observer);
  }
}
