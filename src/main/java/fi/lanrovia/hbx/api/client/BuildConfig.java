package fi.lanrovia.hbx.api.client;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fi.lanrovia.breedbandhelmond";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "helmond";
  public static final int VERSION_CODE = 574;
  public static final String VERSION_NAME = "20.07-release-build2020082109";
  public static final boolean DEBUG_HAL_COMMUNICATION = false;
}
