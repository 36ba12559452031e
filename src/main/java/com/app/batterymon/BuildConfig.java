package com.app.batterymon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.app.batterymon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "blueApk";
  public static final int VERSION_CODE = 240;
  public static final String VERSION_NAME = "1.0.8";
}
