package com.garleza.pos.api;

public final class R {
  private R() {
  }
}
