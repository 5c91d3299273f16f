package com.gartelio.yiqk;

public final class BuildConfig
{
  public static final boolean DEBUG = true;
}
