package com.syronix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ridesystems.oneshuttle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "one_k_shuttle";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.7";
}
