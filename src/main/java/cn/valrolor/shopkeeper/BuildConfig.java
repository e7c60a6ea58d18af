package cn.valrolor.shopkeeper;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.bellator.like.shopkeeper";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "flavor_new_api";
    public static final int VERSION_CODE = 327;
    public static final String VERSION_NAME = "7.0.170612";
}
