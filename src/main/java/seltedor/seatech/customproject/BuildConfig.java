package seltedor.seatech.customproject;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "seltedor.seatech.hades_fashionable";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bolecipremium";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "2.1";
}
