package com.garleza.pos.db;

public final class R {
  private R() {
  }
}
