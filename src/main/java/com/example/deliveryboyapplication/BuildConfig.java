package com.example.deliveryboyapplication;

public final class BuildConfig {
  /**
   * Whether or not the app is a debug build.
   */
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.example.deliveryboyapplication";

  public static final String BUILD_TYPE = "debug";

  /**
   * Application version name.
   */
  public static final String VERSION_NAME = "1.0.8";

  public static final int VERSION_CODE = 9;
}
