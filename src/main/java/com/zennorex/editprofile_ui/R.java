package com.zennorex.editprofile_ui;

public final class R {
  private R() {
  }

  public static final class array {
    private array() {
    }

    public static int genders = 0x7f030000;

    public static int interests = 0x7f030001;
  }

  public static final class string {
    private string() {
    }

    public static int about_me = 0x7f12001b;

    public static int app_name = 0x7f12001d;

    public static int birth_date = 0x7f120020;

    public static int camera = 0x7f12002e;

    public static int cancel = 0x7f12002f;

    public static int capture_from = 0x7f120030;

    public static int create_account = 0x7f12004a;

    public static int create_new = 0x7f12004b;

    public static int create_profile = 0x7f12004c;

    public static int delete = 0x7f120050;

    public static int delete_confirmation_body = 0x7f120051;

    public static int delete_confirmation_title = 0x7f120052;

    public static int done = 0x7f120053;

    public static int edit_profile = 0x7f120055;

    public static int enter_your_name = 0x7f120056;

    public static int error = 0x7f120057;

    public static int gender = 0x7f120060;

    public static int generate_profiles = 0x7f120061;

    public static int i_am_interested_in = 0x7f120063;

    public static int its_a = 0x7f120068;

    public static int match = 0x7f120082;

    public static int messages = 0x7f120099;

    public static int name = 0x7f1200d8;

    public static int no_match_value_passed = 0x7f1200da;

    public static int no_matches = 0x7f1200db;

    public static int no_more_profiles = 0x7f1200dc;

    public static int personal_information = 0x7f1200e5;

    public static int photo = 0x7f1200e6;

    public static int pick_a_date = 0x7f1200e7;

    public static int retry = 0x7f1200ea;

    public static int say_something_nice = 0x7f1200eb;

    public static int select_content_type = 0x7f1200f0;

    public static int send = 0x7f1200f2;

    public static int sign_in_with_google = 0x7f1200f5;

    public static int sign_out = 0x7f1200f6;

    public static int sign_up_error = 0x7f1200f7;

    public static int sign_up_with_google = 0x7f1200f8;

    public static int upload = 0x7f1200ff;

    public static int write_something_interesting = 0x7f120100;

    public static int you_matched_with_on = 0x7f120101;
  }
}
