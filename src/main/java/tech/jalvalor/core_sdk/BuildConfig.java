package tech.jalvalor.core_sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "tech.jalvalor.core_sdk";
  public static final String BUILD_TYPE = "release";
  public static final String SECRET_KEY = "YOUR_SECRET_KEY";
  public static final String CORE_SDK_VERSION = "1.1.6";
}
