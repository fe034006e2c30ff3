/*
 * Builds the DLNA control view by reflection from its class name and passes the context, UI
 * listener and layout to its constructor. It returns null when loading or construction fails.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.dlna.control;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;

public class DlnaControllerFactory {
  /**
   * Public static field that createDlnaView neither reads nor writes.
   */
  public static String tag = null;

  public static DlnaControl createDlnaView(
      Context context, UIControllerListener l, ViewGroup layout) {
    DlnaControl dlnacontroller = null;

    try {
      Class dlnaControlView =
          Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.dlna.DlnaControllerView");
      // The parameter types are resolved by name, so the target needs a public constructor
      // declared exactly as (Context, UIControllerListener, ViewGroup).
      Constructor constructorDlnaControlView =
          dlnaControlView.getConstructor(
              Class.forName("android.content.Context"),
              Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener"),
              Class.forName("android.view.ViewGroup"));
      dlnacontroller =
          (DlnaControl)
              constructorDlnaControlView.newInstance(context, l, layout);
    } catch (Throwable e) {
      // Any Throwable is logged and mapped to null, including a ClassCastException when the class
      // does not implement DlnaControl.
      Logger.printException("MediaPlayerMgr", e);
      dlnacontroller = null;
    }

    return dlnacontroller;
  }
}
