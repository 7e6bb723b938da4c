package com.briririx.takeauto;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
