/*
 * Creates the loading indicator and the media controller view by loading their classes by name at
 * run time, and returns each as a plain Object for the caller to cast. Both methods follow the
 * same steps: resolve the class, find a public constructor with the listed parameter types, and
 * instantiate it. If any step throws, the method logs the error and returns null.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.player.control;

import android.content.Context;

import java.lang.reflect.Constructor;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;

public class PlayerViewFactory {

  public static Object createLoadingView(Context context) {

    Object loadingView = null;

    try {
      Class loadingViewCls =
          Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.playerController.Loading");

      Constructor loadingViewConstructor =
          loadingViewCls.getConstructor(Class.forName("android.content.Context"));

      // The target class needs a public constructor whose only parameter is Context.
      loadingView = loadingViewConstructor.newInstance(context);

    } catch (Throwable e) {
      Logger.log("", 0, 20, "MediaPlayerMgr", e.toString());
      loadingView = null;
    }

    return loadingView;
  }

  public static Object createMediaControllerView(
      Context context, UIControllerListener l, Boolean is3D, boolean showDlna) {
    Object playerControllerView = null;

    try {
      Class playerController =
          Class.forName(
              "com.tencent.qqlive.mediaplayer.uicontroller.playerController.MediaControllerView");

      // Both flags are matched as java.lang.Boolean, so a constructor declared with primitive
      // boolean parameters would not be found; showDlna is autoboxed when it is passed to
      // newInstance.
      Constructor constructorPlayerController =
          playerController.getConstructor(
              Class.forName("android.content.Context"),
              Class.forName("com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener"),
              Class.forName("java.lang.Boolean"),
              Class.forName("java.lang.Boolean"));
      playerControllerView =
          constructorPlayerController.newInstance(context, l, is3D, showDlna);
    } catch (Throwable e) {
      Logger.log("", 0, 20, "MediaPlayerMgr", e.toString());
      playerControllerView = null;
    }

    return playerControllerView;
  }
}
