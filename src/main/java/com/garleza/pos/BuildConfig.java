package com.garleza.pos;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.garleza.pos";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "0.1.0";

  public static final String API_BASE_URL = "https://pos-api.test.vendor.example";

  public static final String OIDC_CLIENT_ID = "YOUR_OIDC_CLIENT_ID";

  public static final String OIDC_ISSUER = "https://auth.test.vendor.example/realms/emali2";

  public static final String OIDC_REDIRECT_URI = "com.garleza.pos:/oauth2redirect";

  public static final long POS_ORGANIZATION_ID = 0L;
}
