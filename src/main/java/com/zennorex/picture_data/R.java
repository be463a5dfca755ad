package com.zennorex.picture_data;

public final class R {
  private R() {
  }

  public static final class drawable {
    private drawable() {
    }

    public static int man_1 = 0x7f0800c3;

    public static int man_10 = 0x7f0800c4;

    public static int man_11 = 0x7f0800c5;

    public static int man_12 = 0x7f0800c6;

    public static int man_2 = 0x7f0800c7;

    public static int man_3 = 0x7f0800c8;

    public static int man_4 = 0x7f0800c9;

    public static int man_5 = 0x7f0800ca;

    public static int man_6 = 0x7f0800cb;

    public static int man_7 = 0x7f0800cc;

    public static int man_8 = 0x7f0800cd;

    public static int man_9 = 0x7f0800ce;

    public static int woman_1 = 0x7f080112;

    public static int woman_10 = 0x7f080113;

    public static int woman_11 = 0x7f080114;

    public static int woman_12 = 0x7f080115;

    public static int woman_2 = 0x7f080116;

    public static int woman_3 = 0x7f080117;

    public static int woman_4 = 0x7f080118;

    public static int woman_5 = 0x7f080119;

    public static int woman_6 = 0x7f08011a;

    public static int woman_7 = 0x7f08011b;

    public static int woman_8 = 0x7f08011c;

    public static int woman_9 = 0x7f08011d;
  }
}
