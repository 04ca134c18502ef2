package com.meldero;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meldero.com";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Live";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.0.11";
  // Fields from the variant
  public static final String HOST = "http://api.moviestream.example/WebAPI/";
}
