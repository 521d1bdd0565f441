package kr.co.tormenex.solo;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "kr.co.tormenex.solo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 9999;
    public static final String VERSION_NAME = "1.0.0";
    public static final String SERVER_ADDRESS = "http://server.example:8080";
    public static final String[] PACKAGE_ARRAY = {"kr.co.tormenex.solo", "kr.co.tormenex.ui", "kr.co.tormenex.core"};
}
