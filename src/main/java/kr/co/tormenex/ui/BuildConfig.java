package kr.co.tormenex.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final  boolean FORCE_DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "kr.co.tormenex.ui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String SERVER_ADDRESS = "http://app-server.example:8080";
  public static final String[] PACKAGE_ARRAY = {"kr.co.tormenex.ui"};
  public static final String LIBRARY_PACKAGE_NAME = "kr.co.tormenex.ui";
}
