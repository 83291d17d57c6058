package com.velvivan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.MapleCreekVetClinic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MapleCreekVetClinic";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0";
}
