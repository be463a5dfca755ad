package com.zennorex.home_ui;

public final class R {
  private R() {
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_baseline_message_24 = 0x7f0800a2;

    public static int tinder_logo = 0x7f08010f;
  }

  public static final class font {
    private font() {
    }

    public static int inter = 0x7f090000;

    public static int jetbrains_mono = 0x7f090001;

    public static int material_symbols = 0x7f090002;

    public static int space_grotesk = 0x7f090003;
  }

  public static final class string {
    private string() {
    }

    public static int its_a = 0x7f120068;

    public static int match = 0x7f120082;

    public static int no_more_profiles = 0x7f1200dc;

    public static int retry = 0x7f1200ea;
  }
}
