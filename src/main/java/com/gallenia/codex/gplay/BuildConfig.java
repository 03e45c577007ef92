package com.gallenia.codex.gplay;

public final class BuildConfig
{
  public static final String APPLICATION_ID = "com.gallenia.codex.gplay";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 253;

  public static final String VERSION_NAME = "1.0.52";
}
