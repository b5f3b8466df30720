package com.obvonix.wowchat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obvonix.wowchat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lv";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "";
}
