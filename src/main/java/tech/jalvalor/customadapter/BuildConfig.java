package tech.jalvalor.customadapter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "tech.jalvalor.customadapter";
  public static final String BUILD_TYPE = "release";
  public static final String ADAPTER_VERSION = "1.1.6.2";
}
