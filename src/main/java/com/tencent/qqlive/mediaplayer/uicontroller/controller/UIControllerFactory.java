/*
 * Creates the player UI controller by loading its implementation class by name at run time, so
 * this class holds no compile-time reference to it; any failure yields null.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.controller;

import android.content.Context;

import java.lang.reflect.Constructor;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * 播放器UI的构造工厂.
 * 
 */
public class UIControllerFactory {

	/**
	 * Shared static field that is written only through setTag and is not read by createController.
	 */
	public static String tag = null;

	public static void setTag(String intag) {
		tag = intag;
	}

	/**
	 * 用工厂模式填充播放器UI . 利用反射保证播放器UI与播放器分离
	 */
	public static PlayerController createController(Context context) {
		PlayerController controller = null;
		try {
			// The no-UI scheme returns null before any class lookup.
			if (UIconfig.scheme == UIconfig.SCHEME.NONE_STYLE) {
				return null;
			} else {
				Class classUIController = Class
						.forName("com.tencent.qqlive.mediaplayer.uicontroller.UIController");
				// The target class needs a public constructor whose only parameter is Context.
				Constructor constructorUIController = classUIController
						.getConstructor(Class.forName("android.content.Context"));
				controller = (PlayerController) constructorUIController.newInstance(context);
			}

		} catch (Throwable e) {
			// Catching Throwable also covers a missing class, a missing constructor, a failed cast
			// to PlayerController and an exception thrown by the constructor; each is logged and
			// turned into null.
			Logger.printException("MediaPlayerMgr", e);
			controller = null;
		}
		return controller;
	}

}
