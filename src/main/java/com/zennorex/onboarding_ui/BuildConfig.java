package com.zennorex.onboarding_ui;

public final class BuildConfig {

  /** The name of the library package, for use in built app code. */
  public static final String LIBRARY_PACKAGE_NAME = "com.zennorex.onboarding_ui";

  /** The name of the build type used to produce this build. */
  public static final String BUILD_TYPE = "debug";

  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
