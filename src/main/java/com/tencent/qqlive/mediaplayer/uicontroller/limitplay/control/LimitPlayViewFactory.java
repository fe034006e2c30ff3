/*
 * Builds the limited-play view by reflection and returns it as a plain Object, so the caller must
 * cast it; failure yields null.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.limitplay.control;

import android.content.Context;

import java.lang.reflect.Constructor;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;

public class LimitPlayViewFactory {

  public static Object createLimitPlayView(
      Context context, UIControllerListener l, Boolean is3D) {
    Object limitPlayView = null;
    try {
      Class limitPlayClazz =
          Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.limitPlayController.LimitPlayView");
      // The third parameter is looked up as java.lang.Boolean, so the constructor must declare the
      // boxed type; is3D is passed on as given, including null.
      Constructor constructorLimitPlay =
          limitPlayClazz.getConstructor(
              Class.forName("android.content.Context"),
              Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener"),
              Class.forName("java.lang.Boolean"));
      limitPlayView =
          constructorLimitPlay.newInstance(context, l, is3D);

    } catch (Throwable e) {
      // Only the string form of the Throwable is logged, not its stack trace.
      Logger.log("", 0, 20, "MediaPlayerMgr", e.toString());
      limitPlayView = null;
    }

    return limitPlayView;
  }
}
