package com.raltara.ui;

/**
  * Automatically generated file. DO NOT MODIFY
  */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.raltara.ui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gamehelper";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0";
  public static final boolean DOWNLOAD_QUIELTY = false;
  public static final boolean HIDE_BANNER_WHEN_HAS_WIFI_MANAGER = false;
  public static final boolean NEED_ROACH = true;
}
