package com.zennorex.auth_data;

public final class R {
  private R() {
  }
}
