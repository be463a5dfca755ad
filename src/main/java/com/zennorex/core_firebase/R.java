package com.zennorex.core_firebase;

public final class R {
  private R() {
  }
}
