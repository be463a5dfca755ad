package com.zennorex.onboarding_ui;

public final class R {
  private R() {
  }

  public static final class array {
    private array() {
    }

    public static int genders = 0x7f030000;

    public static int interests = 0x7f030001;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int google_icon = 0x7f08009c;

    public static int google_logo_48 = 0x7f08009d;

    public static int tinder_logo = 0x7f08010f;
  }

  public static final class string {
    private string() {
    }

    public static int about_me = 0x7f12001b;

    public static int birth_date = 0x7f120020;

    public static int create_account = 0x7f12004a;

    public static int create_profile = 0x7f12004c;

    public static int enter_your_name = 0x7f120056;

    public static int gender = 0x7f120060;

    public static int i_am_interested_in = 0x7f120063;

    public static int personal_information = 0x7f1200e5;

    public static int pick_a_date = 0x7f1200e7;

    public static int sign_in_with_google = 0x7f1200f5;

    public static int sign_up_error = 0x7f1200f7;

    public static int sign_up_with_google = 0x7f1200f8;

    public static int splash_screen_error_message = 0x7f1200f9;

    public static int try_again = 0x7f1200fe;

    public static int write_something_interesting = 0x7f120100;
  }
}
