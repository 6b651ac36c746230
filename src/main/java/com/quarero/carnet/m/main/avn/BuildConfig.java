package com.quarero.carnet.m.main.avn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quarero.carnet.m.main.avn";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 24103114;
  public static final String VERSION_NAME = "1.0.24103114";
  public static final String HTTP_ADDR = "http://backend.example";
  public static final String IC_CHIP = "6666";
  public static final String MANUFACTURER = "M000";
  public static final String SOLUTION_PROVIDER = "D010";
}
