package blc.hk.radio.hongkongradioschedule;

public final class BuildConfig {
    public static final String APPLICATION_ID = "blc.hk.radio.schedule";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 42;
    public static final String VERSION_NAME = "9.1";
}
