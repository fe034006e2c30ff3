/*
 * Maps game ids to theme style resources and scope names to styleable arrays for SkinThemeManager.
 * The app-level and activity-level lookups switch on the same eight game ids, and each falls back
 * to its common theme.
 */
package com.tencent.skin;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.SkinRes;

import java.util.HashMap;
import java.util.Map;

public class SkinThemeResolver {

  /**
   * Only "app" and "HomePageActivity" are mapped, and SkinThemeManager looks scopes up by context
   * class name.
   */
  private static Map<String, int[]> THEME_STYLES = new HashMap<String, int[]>() {{
    put("app", SkinRes.Styleable.APP_STYLEABLE);
    put("HomePageActivity", SkinRes.Styleable.HOME_PAGE_STYLEABLE);
  }};

  static int[] getDefaultStyleable() {
    return SkinRes.Styleable.APP_STYLEABLE;
  }

  /**
   * Returns null for any name that is not in THEME_STYLES.
   */
  static int[] getStyleableFor(String styleableName) {
    return THEME_STYLES.get(styleableName);
  }

  static int getThemeStyle(int gameId) {
    // For example, 10014 gives DnfTheme, while an unlisted id such as 1 keeps CommonTheme.
    int defaultSkin = R.style.CommonTheme;//整个应用的theme style定义，默认为common;
    switch (gameId) {
      case 10014:
        defaultSkin = R.style.DnfTheme;
        break;
      case 20001:
        defaultSkin = R.style.SmobaTheme;
        break;
      case 10013:
        defaultSkin = R.style.SpeedTheme;
        break;
      case 10012:
        defaultSkin = R.style.NzTheme;
        break;
      case 10002:
        defaultSkin = R.style.WuxiaTheme;
        break;
      case 10020:
        defaultSkin = R.style.XwTheme;
        break;
      case 10021:
        defaultSkin = R.style.X52Theme;
        break;
      case 10032:
        defaultSkin = R.style.NfsolTheme;
        break;
    }

    return defaultSkin;
  }

  /**
   * This is the activity counterpart of getThemeStyle, so a game added to one switch has to be
   * added to the other to keep them in step.
   */
  public static int getActivityThemeStyle(int gameId){
    int defaultSkin = R.style.ActivityCommonTheme;//整个应用的theme style定义，默认为common;
    switch (gameId) {
      case 10014:
        defaultSkin = R.style.ActivityDnfTheme;
        break;
      case 20001:
        defaultSkin = R.style.ActivitySmobaTheme;
        break;
      case 10013:
        defaultSkin = R.style.ActivitySpeedTheme;
        break;
      case 10012:
        defaultSkin = R.style.ActivityNzTheme;
        break;
      case 10002:
        defaultSkin = R.style.ActivityWuxiaTheme;
        break;
      case 10020:
        defaultSkin = R.style.ActivityXwTheme;
        break;
      case 10021:
        defaultSkin = R.style.ActivityX52Theme;
        break;
      case 10032:
        defaultSkin = R.style.ActivityNfsolTheme;
        break;
    }

    return defaultSkin;
  }
}
