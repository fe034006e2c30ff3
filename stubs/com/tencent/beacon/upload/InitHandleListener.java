// Stand-in for the beacon reporting SDK's init callback (com.tencent.beacon.upload).
package com.tencent.beacon.upload;

public interface InitHandleListener {
    void onInitEnd();

    void onStrategyQuerySuccess();
}
