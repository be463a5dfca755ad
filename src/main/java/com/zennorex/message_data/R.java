package com.zennorex.message_data;

public final class R {
  private R() {
  }
}
