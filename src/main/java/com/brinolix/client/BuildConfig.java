package com.brinolix.client;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String API_BASE_URL = "https://api.quillmark.example";

  public static final String WS_URL = "wss://api.quillmark.example/ws";

  public static final String BUILD_TYPE = "debug";

  public static final String APPLICATION_ID = "com.quillmark.app";

  public static final String VERSION_NAME = "1.0.20";

  public static final int VERSION_CODE = 20;

  public static final String BRAND_NAME = "Quillmark";

  public static final String FIREBASE_PROJECT_ID = "";

  public static final String FIREBASE_APP_ID = "";

  public static final String FIREBASE_SENDER_ID = "";

  public static final String FIREBASE_API_KEY = "";

  public static final boolean SELF_UPDATE = true;

  public static final String DEEP_LINK_SCHEME = "quillmark";
}
