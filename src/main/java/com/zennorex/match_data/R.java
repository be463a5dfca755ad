package com.zennorex.match_data;

public final class R {
  private R() {
  }
}
