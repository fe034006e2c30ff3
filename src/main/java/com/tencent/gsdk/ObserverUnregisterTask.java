/*
 * Runnable that removes one GHObserver from the manager's list, matched by identity.
 */
package com.tencent.gsdk;

class ObserverUnregisterTask
  implements Runnable
{
  final SpeedManager manager;
  final GHObserver observer;

  ObserverUnregisterTask(SpeedManager manager, GHObserver observer)
  {
    this.manager = manager;
    this.observer = observer;
  }

  @Override
  public void run()
  {
    // Stops at the first identity match. If the observer is absent, the list stays unchanged.
    for (int i = 0; i < manager.ghObservers.size(); i++)
      if (manager.ghObservers.get(i) == this.observer)
      {
        manager.ghObservers.remove(i);
        break;
      }
  }
}
