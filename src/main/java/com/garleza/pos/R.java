package com.garleza.pos;

public final class R {
  private R() {
  }

  public static final class string {
    public static int app_name = 2131623964;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Emali2Pos = 2131690027;

    private style() {
    }
  }

  public static final class xml {
    public static int file_paths = 2131820544;

    public static int network_security_config = 2131820546;

    private xml() {
    }
  }
}
