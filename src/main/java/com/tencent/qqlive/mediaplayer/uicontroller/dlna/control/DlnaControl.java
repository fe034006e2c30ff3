/*
 * Interface for the DLNA control view, offering a mode setter and a listener hook.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.dlna.control;

import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;

public interface DlnaControl {
  public abstract void setMode(int mode);

  void setListener(UIControllerListener listener);
}
