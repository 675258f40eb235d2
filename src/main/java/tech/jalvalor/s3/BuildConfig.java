package tech.jalvalor.s3;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "tech.jalvalor.s3";
  public static final String BUILD_TYPE = "release";
  public static final String ADAPTER_VERSION = "1.1.1.4";
  public static final String SDK_VERSION = "24.0.0";
}
