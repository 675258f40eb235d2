package tech.jalvalor.adnetwork;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "tech.jalvalor.s14";
  public static final String BUILD_TYPE = "release";
  public static final String ADAPTER_VERSION = "1.1.6.0";
  public static final String SDK_VERSION = "23.3.0";
}
