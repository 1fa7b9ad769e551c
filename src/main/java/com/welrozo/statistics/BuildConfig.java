package com.welrozo.statistics;

public final class BuildConfig
{
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
