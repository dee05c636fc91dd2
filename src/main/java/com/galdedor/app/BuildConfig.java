package com.galdedor.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galdedor.app";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "0.2.1-alpha";
    public static final int VERSION_CODE = 3;
    public static final String PRODUCT_NAME = "Becoming";
    public static final String BRAND_SLOGAN = "Becoming. Trace how you become yourself.";
    public static final String MOCK_API_BASE_URL = "http://10.0.2.2:8000";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
