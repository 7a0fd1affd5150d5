package com.example.plant_app;

/**
 * 自动生成的构建配置类
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.admin.dingdongphone";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yyb";
    public static final int VERSION_CODE = 4049;
    public static final String VERSION_NAME = "1.0.9";
}
