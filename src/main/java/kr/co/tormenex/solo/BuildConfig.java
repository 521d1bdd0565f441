package kr.co.tormenex.solo;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "kr.co.tormenex.solo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 9999;
    public static final String VERSION_NAME = "1.0.0";
    public static final String SERVER_ADDRESS = "http://server.example:8080";
    public static final String CRYPTOGRAPH_KEY = "tOrMeNeXsOlO2026";
    public static final byte[] CRYPTOGRAPH_IV = {0x4b, 0x31, 0x7e, 0x02, 0x5d, 0x68, 0x19, 0x73, 0x2a, 0x0f, 0x56, 0x61, 0x3c, 0x47, 0x10, 0x25};
    public static final String[] PACKAGE_ARRAY = {"kr.co.tormenex.solo", "kr.co.tormenex.ui", "kr.co.tormenex.core"};
}
