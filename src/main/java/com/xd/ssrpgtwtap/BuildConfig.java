package com.xd.ssrpgtwtap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xd.ssrpgtwtap";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13530;
  public static final String VERSION_NAME = "1.0.4";
}
