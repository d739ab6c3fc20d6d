package com.brarebex.losolivoscliente;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.brarebex.losolivoscliente";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.1.0";
  /**
   * Base URL of the backend API.
   */
  public static final String API_BASE = "https://backend.example/carwash/api/v1";
}
