/*
 * Makes the status bar draw over app content and switches its icons and text between dark and
 * light, choosing a route by API level and ROM. setStatusBarMode is the main entry point. Below
 * KitKat it does nothing. On Marshmallow and later without MIUI it toggles the platform
 * light-status-bar flag. Otherwise it tries MIUI's extra window flags, then Flyme's layout-param
 * fields, both through reflection, and otherwise falls back to a semitransparent bar color.
 * Reflection failures are logged or printed and not rethrown. getStatusBarHeight reads the system
 * dimension through PushManager's context.
 */
package com.tencent.gamehelper.ui.skin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 改变状态栏
 */
public class StatusBarUtil {

  /**
   * 定义，去掉系统顶部的状态栏，并放入本应用的内容
   */
  @TargetApi(19)
  public static void setTranslucentStatus(Activity activity) {
    // Lollipop and later clear the translucent flag and use layout-fullscreen plus layout-stable
    // so content extends under the bar, then draw a transparent bar background. KitKat has only
    // the translucent flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      // 设置全透明
      window.setStatusBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window window = activity.getWindow();
      window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
              WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  /**
   * 设置状态栏颜色
   */
  @SuppressWarnings("deprecation")
  private static void setStatusBarColor(Activity activity, int color) {
    // The color argument is a color resource id. It is resolved with getColor on Lollipop and
    // later and passed as a resource to the tint manager on KitKat.
    setTranslucentStatus(activity);
    int currentVersion = Build.VERSION.SDK_INT;
    // 5.0以上, 使用原生的方式
    if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();
      // getColor(int) without a theme is deprecated, which is why the deprecation warning is
      // suppressed.
      window.setStatusBarColor(activity.getResources().getColor(color)); //设置状态栏颜色
      TLog.d("StatusBarUtil", "setStatusBarColor, windows.setStatusBarColor()");
    } else if (currentVersion >= Build.VERSION_CODES.KITKAT) {
      // 4.4+, 修改状态栏背景色
      SystemBarTintManager tintManager = new SystemBarTintManager(activity);
      tintManager.setStatusBarTintEnabled(true);
      tintManager.setStatusBarTintResource(color);
      TLog.d("StatusBarUtil", "setMIUIStatusBarMode, tintManager.setStatusBarTintResource()");
    }
  }

  /**
   * 设置状态栏图标为深色或浅色
   *
   * @param activity
   * @param dark     是否把状态栏文字及图标颜色设置为深色
   */
  public static void setStatusBarMode(Activity activity, boolean dark) {

    // sdk < 4.4 , 不做处理
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      TLog.d("StatusBarUtil", "setStatusBarMode, dark=" + dark + ", sdk < kitkat, return");
      return;
    }

    // sdk >= 6.0, 且不是MIUI, 在这里处理
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isMIUI() == false) {
      // 1.设置状态栏文字及图标颜色
      Window window = activity.getWindow();
      View decorView = window.getDecorView();
      // Starts from the current flags so the layout flags set by setTranslucentStatus are kept.
      // Setting the light flag gives dark icons, and clearing it gives light icons.
      int option = decorView.getSystemUiVisibility();
      if (!dark) {
        option = option & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
      } else {
        option = option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
      }
      // 2.允许绘制状态栏背景
      WindowManager.LayoutParams params = window.getAttributes();
      // The light-status-bar flag only takes effect when the window draws system bar backgrounds,
      // so this flag is added here as well.
      params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
      window.setAttributes(params);

      TLog.d("StatusBarUtil", "version >= 6.0, isMIUI = false, dark=" + dark);
      return;
    }

    // Reached on KitKat through Lollipop MR1 on any ROM, or on MIUI at any level from KitKat up.
    // The last fallback ignores the dark argument and only sets a semitransparent bar.
    if (isMIUI()) {
      setMIUIStatusBarMode(activity.getWindow(), dark);
    } else if (isFlyme()) {
      // 设置Flyme样式
      setFlymeStatusBarMode(activity.getWindow(), dark);
    } else {
      // 原生的设置方法
      setStatusBarColor(activity, R.color.semitransparent);
    }
  }

  /**
   * 设置Flyme状态栏图标和文字颜色
   *
   * @param window
   * @param dark
   * @return 成功执行返回true
   */
  private static boolean setFlymeStatusBarMode(Window window, boolean dark) {
    boolean result = false;
    if (window != null) {
      try {
        WindowManager.LayoutParams lp = window.getAttributes();
        Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);
        // The flag constant is static, so it is read with a null receiver, while meizuFlags
        // belongs to the window's params. After the bit is set or cleared, setAttributes must be
        // called for the window to apply it. Any reflection failure leaves the result false.
        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);
        if (dark) {
          value |= bit;
        } else {
          value &= ~bit;
        }
        meizuFlags.setInt(lp, value);
        window.setAttributes(lp);
        result = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    TLog.d("StatusBarUtil", "setFlymeStatusBarMode, result=" + result + " dark=" + dark);

    return result;
  }

  private static boolean isMIUI() {
    boolean result = false;
    try {
      // MIUI is detected by whether this class and public field exist; any Throwable, such as
      // class-not-found, means not MIUI.
      Class<?> mClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
      Field field = mClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
      if (field != null) {
        result = true;
      }
    } catch (Throwable e) {
      result = false;
    }
    return result;
  }

  // 判断是不是Flyme Rom
  private static boolean isFlyme() {
    // Starts true and turns false only when the field lookup throws.
    boolean result = true;
    try {
      Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
      Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
      if (darkFlag == null || meizuFlags == null) {
        result = false;
      }
    } catch (Throwable e) {
      TLog.d("StatusBarUtil", "", e);
      result = false;
    }
    return result;
  }

  private static boolean setMIUIStatusBarMode(Window window, boolean dark) {
    boolean result = false;
    if (window != null) {
      Class<? extends Window> clazz = window.getClass();
      try {
        int darkModeFlag = 0;
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        // A static field, so the object passed to getInt is ignored. setExtraFlags takes a value
        // and a mask: passing the flag as both sets it, and passing 0 with the flag as mask clears
        // it.
        darkModeFlag = field.getInt(layoutParams);
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        if (dark) {
          extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
        } else {
          extraFlagField.invoke(window, 0, darkModeFlag);
        }
        result = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    TLog.d("StatusBarUtil", "setMIUIStatusBarMode, result=" + result + " dark=" + dark);

    return result;
  }

  public static int getStatusBarHeight() {
    // Uses PushManager's context rather than an activity, so it can be called without a view or
    // window.
    Context ctx = PushManager.getInstance().getContext();
    int result = 0;
    int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
    // getIdentifier returns 0 when the platform has no such dimension, and the height then stays
    // 0.
    if (resourceId != 0) {
      result = ctx.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }
}
