/*
 * Maps 1256 identifier names to fixed ints from the Android resource table, as public static final
 * constants on a class that cannot be subclassed or instantiated from outside. Each value packs
 * three fields: the top byte 0x7f marks the app's own package, the next byte 0x0a is the type slot
 * these identifiers share, and the low 16 bits are an entry index. Indexes rise down the list,
 * which is sorted by character code, from 0x0000 at ALT to 0x04e7 at zh_r_rbtn. No code runs here.
 * Readers take the constants, and javac copies each value into the reading class when that class
 * is compiled.
 */
package com.ixdafen;

/**
 * The class is final and its one constructor is private, so it serves only to hold constants. Each
 * field is a constant variable: static, final, primitive, and set from a literal. Java therefore
 * inlines its value at every use site. A class compiled against an older value keeps that older
 * number until it is itself recompiled, so these numbers and the classes that read them have to be
 * rebuilt together.
 */
public final class R$id {
  /**
   * The field layout, worked on this first entry: 0x7f0a0000 >>> 24 gives 0x7f, (0x7f0a0000 >>>
   * 16) & 0xff gives 0x0a, and 0x7f0a0000 & 0xffff gives entry index 0. In decimal the value is
   * 2131361792, which is how it appears when an int is printed. The top byte 0x7f is below 0x80,
   * so the sign bit is clear and the int stays positive.
   */
  public static final int ALT = 0x7f0a0000;
  public static final int CTRL = 0x7f0a0001;
  /**
   * Names sort by character code, not by the numbers written in them. CW270 gets index 2 and CW90
   * gets index 3, because the character '2' (0x32) sorts before '9' (0x39), even though 270 is the
   * larger number.
   */
  public static final int CW270 = 0x7f0a0002;
  public static final int CW90  = 0x7f0a0003;
  /**
   * FUNCTION, META, NO_DEBUG and SHIFT follow in plain letter order at indexes 4 through 7. The
   * underscore inside NO_DEBUG plays no part in its place, because these names already differ at
   * their first character.
   */
  public static final int FUNCTION = 0x7f0a0004;
  public static final int META = 0x7f0a0005;
  public static final int NO_DEBUG = 0x7f0a0006;
  public static final int SHIFT = 0x7f0a0007;
  /**
   * SHOW_ALL (index 8) sorts after SHIFT because the two share "SH" and then 'I' (0x49) comes
   * before 'O' (0x4F). SHOW_ALL, SHOW_PATH and SHOW_PROGRESS are then ordered by what follows
   * their common "SHOW_" prefix.
   */
  public static final int SHOW_ALL = 0x7f0a0008;
  public static final int SHOW_PATH = 0x7f0a0009;
  public static final int SHOW_PROGRESS = 0x7f0a000a;
  /**
   * SYM at index 0x000b closes the uppercase names. Uppercase letters (0x41 to 0x5A) sort below
   * lowercase ones (0x61 to 0x7A). That is why the twelve capitalized names hold indexes 0 through
   * 11, and about_app_logo, the first lowercase name, follows at 0x000c.
   */
  public static final int SYM = 0x7f0a000b;
  /**
   * Index 0x000c is 12, so this value is 2131361792 + 12 = 2131361804 in decimal. The same sum
   * turns any entry's hex index into the decimal number a log or debugger shows for it.
   */
  public static final int about_app_logo = 0x7f0a000c;
  public static final int about_app_version = 0x7f0a000d;
  public static final int about_fw_version = 0x7f0a000e;
  public static final int about_list_view = 0x7f0a000f;
  public static final int about_sdk_version = 0x7f0a0010;
  public static final int accelerate = 0x7f0a0011;
  /**
   * accessibility_action_clickable_span comes before the accessibility_custom_action_ run. The
   * names first differ at "action" versus "custom", and 'a' sorts before 'c'.
   */
  public static final int accessibility_action_clickable_span = 0x7f0a0012;
  /**
   * The 32 accessibility_custom_action_ constants fill indexes 0x0013 to 0x0032 (19 to 50), but
   * their suffixes are ordered as text: 0, 1, then 10 through 19, then 2, 20 through 29, 3, 30,
   * 31, and finally 4 to 9. So a value cannot be found as the _0 value plus the suffix. _10, for
   * example, is 0x7f0a0015 (decimal 2131361813), only two above _0 at 0x7f0a0013.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a0013;
  public static final int accessibility_custom_action_1 = 0x7f0a0014;
  public static final int accessibility_custom_action_10 = 0x7f0a0015;
  public static final int accessibility_custom_action_11 = 0x7f0a0016;
  public static final int accessibility_custom_action_12 = 0x7f0a0017;
  public static final int accessibility_custom_action_13 = 0x7f0a0018;
  public static final int accessibility_custom_action_14 = 0x7f0a0019;
  public static final int accessibility_custom_action_15 = 0x7f0a001a;
  public static final int accessibility_custom_action_16 = 0x7f0a001b;
  public static final int accessibility_custom_action_17 = 0x7f0a001c;
  public static final int accessibility_custom_action_18 = 0x7f0a001d;
  public static final int accessibility_custom_action_19 = 0x7f0a001e;
  /**
   * Suffix 2 lands at 0x7f0a001f, index 31, right after _19 at index 30. Adding 2 to the _0 value
   * would give 0x7f0a0015, which is _10.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a001f;
  public static final int accessibility_custom_action_20 = 0x7f0a0020;
  public static final int accessibility_custom_action_21 = 0x7f0a0021;
  public static final int accessibility_custom_action_22 = 0x7f0a0022;
  public static final int accessibility_custom_action_23 = 0x7f0a0023;
  public static final int accessibility_custom_action_24 = 0x7f0a0024;
  public static final int accessibility_custom_action_25 = 0x7f0a0025;
  public static final int accessibility_custom_action_26 = 0x7f0a0026;
  public static final int accessibility_custom_action_27 = 0x7f0a0027;
  public static final int accessibility_custom_action_28 = 0x7f0a0028;
  public static final int accessibility_custom_action_29 = 0x7f0a0029;
  public static final int accessibility_custom_action_3 = 0x7f0a002a;
  /**
   * _30 and _31 sit at 0x002b and 0x002c, between _3 at 0x002a and _4 at 0x002d. They share the
   * leading '3' with _3 and are longer, and a name that is a prefix of another always sorts first.
   */
  public static final int accessibility_custom_action_30 = 0x7f0a002b;
  public static final int accessibility_custom_action_31 = 0x7f0a002c;
  public static final int accessibility_custom_action_4 = 0x7f0a002d;
  public static final int accessibility_custom_action_5 = 0x7f0a002e;
  public static final int accessibility_custom_action_6 = 0x7f0a002f;
  public static final int accessibility_custom_action_7 = 0x7f0a0030;
  public static final int accessibility_custom_action_8 = 0x7f0a0031;
  /**
   * These values are constant expressions, so they may serve as case labels in a switch over an
   * int id. Two labels with the same value would not compile. Distinct values, such as 0x7f0a0031
   * for _8 and 0x7f0a0032 for _9, let each constant have its own case.
   */
  public static final int accessibility_custom_action_9 = 0x7f0a0032;
  /**
   * action0 sorts ahead of action_bar because the digit '0' (0x30) is lower than the underscore
   * (0x5F). It takes index 0x0033, directly after accessibility_custom_action_9, since "acc" comes
   * before "act".
   */
  public static final int action0 = 0x7f0a0033;
  public static final int action_bar = 0x7f0a0034;
  public static final int action_bar_activity_content = 0x7f0a0035;
  public static final int action_bar_container = 0x7f0a0036;
  public static final int action_bar_root = 0x7f0a0037;
  public static final int action_bar_spinner = 0x7f0a0038;
  public static final int action_bar_subtitle = 0x7f0a0039;
  public static final int action_bar_title = 0x7f0a003a;
  public static final int action_container = 0x7f0a003b;
  public static final int action_context_bar = 0x7f0a003c;
  public static final int action_divider = 0x7f0a003d;
  public static final int action_image = 0x7f0a003e;
  public static final int action_menu_divider = 0x7f0a003f;
  public static final int action_menu_presenter = 0x7f0a0040;
  public static final int action_mode_bar = 0x7f0a0041;
  public static final int action_mode_bar_stub = 0x7f0a0042;
  public static final int action_mode_close_button = 0x7f0a0043;
  public static final int action_text = 0x7f0a0044;
  /**
   * actions comes after the action_ names because '_' (0x5F) sorts before 's' (0x73). The action_
   * run, from action_bar at 0x0034 to action_text at 0x0044, is placed first, and actions follows
   * at 0x0045.
   */
  public static final int actions = 0x7f0a0045;
  public static final int activity_chooser_view_content = 0x7f0a0046;
  public static final int activity_generic = 0x7f0a0047;
  public static final int activity_imgBuffer = 0x7f0a0048;
  public static final int activity_main = 0x7f0a0049;
  public static final int activity_rlParent = 0x7f0a004a;
  /**
   * add, addBtn and add_filter_btn show the ordering this list keeps. A name that is a prefix of
   * another sorts first. Then an uppercase next character ('B', 0x42) beats an underscore (0x5F).
   * That gives indexes 0x004b, 0x004c and 0x004d in that order.
   */
  public static final int add = 0x7f0a004b;
  public static final int addBtn = 0x7f0a004c;
  public static final int add_filter_btn = 0x7f0a004d;
  public static final int adjust_height = 0x7f0a004e;
  public static final int adjust_rts_resolution = 0x7f0a004f;
  public static final int adjust_width = 0x7f0a0050;
  /**
   * agreement_checkbox, agreement_layout and agreement_rl get adjacent indexes 0x0051 to 0x0053
   * only because no other name sorts between them. Nothing in the values groups them. A range test
   * such as id >= agreement_checkbox && id <= agreement_rl matches exactly these three only while
   * that stays true.
   */
  public static final int agreement_checkbox = 0x7f0a0051;
  public static final int agreement_layout = 0x7f0a0052;
  public static final int agreement_rl = 0x7f0a0053;
  public static final int alertTitle = 0x7f0a0054;
  public static final int aligned = 0x7f0a0055;
  public static final int all = 0x7f0a0056;
  public static final int allcitylist = 0x7f0a0057;
  public static final int always = 0x7f0a0058;
  /**
   * animateToEnd and animateToStart sit at 0x0059 and 0x005a. 'E' (0x45) precedes 'S' (0x53), so
   * the End form is the lower of the two here.
   */
  public static final int animateToEnd = 0x7f0a0059;
  public static final int animateToStart = 0x7f0a005a;
  public static final int any = 0x7f0a005b;
  /**
   * app_advanced_setting_list_view through app_storage_view (0x005c to 0x005f) sort between any
   * and asConfigured. Their second character 'p' comes after the 'n' of any and before the 's' of
   * asConfigured.
   */
  public static final int app_advanced_setting_list_view = 0x7f0a005c;
  public static final int app_pie_chart = 0x7f0a005d;
  public static final int app_storage_tv = 0x7f0a005e;
  public static final int app_storage_view = 0x7f0a005f;
  /**
   * asConfigured sorts before async because after "as" the uppercase 'C' (0x43) is lower than 'y'
   * (0x79). A capital inside a name moves it ahead of lowercase-only neighbours that share its
   * prefix.
   */
  public static final int asConfigured = 0x7f0a0060;
  public static final int async = 0x7f0a0061;
  public static final int auto = 0x7f0a0062;
  /**
   * autoComplete, autoCompleteToEnd and autoCompleteToStart take 0x0063 to 0x0065, and
   * auto_play_tip follows at 0x0066. The bare name is a prefix of the next two, so it goes first.
   * All three precede the underscore form because 'C' (0x43) is below '_' (0x5F).
   */
  public static final int autoComplete = 0x7f0a0063;
  public static final int autoCompleteToEnd = 0x7f0a0064;
  public static final int autoCompleteToStart = 0x7f0a0065;
  public static final int auto_play_tip = 0x7f0a0066;
  /**
   * back, back_btn and back_to_search_btn run from 0x0067 to 0x0069. Between back_btn and
   * back_to_search_btn, the deciding characters are the 'b' and the 't' that follow the shared
   * "back_".
   */
  public static final int back = 0x7f0a0067;
  public static final int back_btn = 0x7f0a0068;
  public static final int back_to_search_btn = 0x7f0a0069;
  public static final int baidumapView = 0x7f0a006a;
  public static final int barrier = 0x7f0a006b;
  public static final int baseline = 0x7f0a006c;
  public static final int bb_bottom_bar_background_overlay = 0x7f0a006d;
  public static final int bb_bottom_bar_icon = 0x7f0a006e;
  public static final int bb_bottom_bar_item_container = 0x7f0a006f;
  public static final int bb_bottom_bar_outer_container = 0x7f0a0070;
  public static final int bb_bottom_bar_shadow = 0x7f0a0071;
  public static final int bb_bottom_bar_title = 0x7f0a0072;
  public static final int beginOnFirstDraw = 0x7f0a0073;
  public static final int beginning = 0x7f0a0074;
  public static final int blocking = 0x7f0a0075;
  public static final int bmob_update_content = 0x7f0a0076;
  public static final int bmob_update_id_cancel = 0x7f0a0077;
  public static final int bmob_update_id_check = 0x7f0a0078;
  public static final int bmob_update_id_close = 0x7f0a0079;
  public static final int bmob_update_id_ignore = 0x7f0a007a;
  public static final int bmob_update_id_ok = 0x7f0a007b;
  public static final int bmob_update_wifi_indicator = 0x7f0a007c;
  public static final int body_mode = 0x7f0a007d;
  public static final int bottom = 0x7f0a007e;
  public static final int bottombar = 0x7f0a007f;
  public static final int bounce = 0x7f0a0080;
  public static final int browse_mode_left_bar = 0x7f0a0081;
  /**
   * bt_ok at 0x0082 precedes btn_play_pause at 0x0083. After "bt", the underscore (0x5F) sorts
   * below 'n' (0x6E), even though "btn" is the longer stem.
   */
  public static final int bt_ok = 0x7f0a0082;
  public static final int btn_play_pause = 0x7f0a0083;
  public static final int buttonPanel = 0x7f0a0084;
  public static final int cache_measures = 0x7f0a0085;
  public static final int cali_acceler = 0x7f0a0086;
  public static final int cali_bg = 0x7f0a0087;
  public static final int cali_diantiao = 0x7f0a0088;
  public static final int cali_geomag = 0x7f0a0089;
  public static final int cali_gl_scene = 0x7f0a008a;
  /**
   * The cali_ names cover 0x0086 to 0x0094. Among them, cali_gyro, cali_gyro_btn and
   * cali_gyroscope land at 0x008b, 0x008c and 0x008d. The bare name is the shared prefix, and the
   * underscore form beats the 's' form.
   */
  public static final int cali_gyro = 0x7f0a008b;
  public static final int cali_gyro_btn = 0x7f0a008c;
  public static final int cali_gyroscope = 0x7f0a008d;
  public static final int cali_ins = 0x7f0a008e;
  public static final int cali_ins_btn = 0x7f0a008f;
  public static final int cali_mag = 0x7f0a0090;
  public static final int cali_mag_btn = 0x7f0a0091;
  /**
   * cali_msg_ll (0x0092) and cali_msg_ll_1 (0x0093) are adjacent because the longer name extends
   * the shorter one and nothing sorts between them. The trailing _1 is text, not an offset added
   * to 0x0092, even though the numbers happen to agree here.
   */
  public static final int cali_msg_ll = 0x7f0a0092;
  public static final int cali_msg_ll_1 = 0x7f0a0093;
  public static final int cali_title = 0x7f0a0094;
  public static final int cancel_action = 0x7f0a0095;
  public static final int cancel_playback = 0x7f0a0096;
  /**
   * cancle_time_select_ibtn sorts after cancel_action and cancel_playback. The names part at their
   * fifth character, where 'e' (0x65) precedes 'l' (0x6C).
   */
  public static final int cancle_time_select_ibtn = 0x7f0a0097;
  public static final int carousel = 0x7f0a0098;
  public static final int center = 0x7f0a0099;
  public static final int center_bar_photo_btn = 0x7f0a009a;
  public static final int center_bar_video_btn = 0x7f0a009b;
  public static final int center_bar_voice_btn = 0x7f0a009c;
  public static final int center_horizontal = 0x7f0a009d;
  public static final int center_vertical = 0x7f0a009e;
  public static final int chain = 0x7f0a009f;
  public static final int chains = 0x7f0a00a0;
  public static final int checkbox = 0x7f0a00a1;
  public static final int checked = 0x7f0a00a2;
  public static final int chronometer = 0x7f0a00a3;
  public static final int circle_image_view = 0x7f0a00a4;
  /**
   * city, city_list and cityid take 0x00a5, 0x00a6 and 0x00a7. The underscore (0x5F) precedes 'i'
   * (0x69), so city_list sorts before cityid even though cityid is the shorter name.
   */
  public static final int city = 0x7f0a00a5;
  public static final int city_list = 0x7f0a00a6;
  public static final int cityid = 0x7f0a00a7;
  public static final int citylist_layout = 0x7f0a00a8;
  /**
   * clButton (0x00a9) comes before classic_left_layout (0x00aa). The capital 'B' (0x42) sorts
   * below every lowercase letter, so "clB" precedes "cla".
   */
  public static final int clButton = 0x7f0a00a9;
  public static final int classic_left_layout = 0x7f0a00aa;
  public static final int classic_right_layout = 0x7f0a00ab;
  public static final int classical_mode = 0x7f0a00ac;
  public static final int clip_horizontal = 0x7f0a00ad;
  public static final int clip_vertical = 0x7f0a00ae;
  public static final int collapseActionView = 0x7f0a00af;
  public static final int con_ll_trim = 0x7f0a00b0;
  public static final int con_rockercon = 0x7f0a00b1;
  public static final int connect_stream = 0x7f0a00b2;
  public static final int container = 0x7f0a00b3;
  public static final int container_view_pager = 0x7f0a00b4;
  public static final int content = 0x7f0a00b5;
  public static final int contentPanel = 0x7f0a00b6;
  public static final int coordinator = 0x7f0a00b7;
  public static final int cos = 0x7f0a00b8;
  public static final int cover_image = 0x7f0a00b9;
  public static final int create_dir_title_tv = 0x7f0a00ba;
  public static final int current_time = 0x7f0a00bb;
  public static final int custom = 0x7f0a00bc;
  public static final int customPanel = 0x7f0a00bd;
  public static final int dark = 0x7f0a00be;
  public static final int debug_log = 0x7f0a00bf;
  public static final int decelerate = 0x7f0a00c0;
  public static final int decelerateAndComplete = 0x7f0a00c1;
  public static final int decor_content_parent = 0x7f0a00c2;
  public static final int default_activity_button = 0x7f0a00c3;
  /**
   * del at 0x00c4 directly precedes deltaRelative at 0x00c5. A complete name that is a prefix of
   * another sorts first, a rule visible in many pairs in this list.
   */
  public static final int del = 0x7f0a00c4;
  public static final int deltaRelative = 0x7f0a00c5;
  public static final int dependency_ordering = 0x7f0a00c6;
  public static final int design_bottom_sheet = 0x7f0a00c7;
  public static final int design_menu_item_action_area = 0x7f0a00c8;
  public static final int design_menu_item_action_area_stub = 0x7f0a00c9;
  public static final int design_menu_item_text = 0x7f0a00ca;
  public static final int design_navigation_view = 0x7f0a00cb;
  public static final int dev_photo_bottom_bar = 0x7f0a00cc;
  public static final int dev_photo_view = 0x7f0a00cd;
  public static final int device_advanced_setting_list_view = 0x7f0a00ce;
  public static final int device_image = 0x7f0a00cf;
  public static final int device_list_switch_search_mode = 0x7f0a00d0;
  public static final int device_list_title = 0x7f0a00d1;
  public static final int device_list_top_bar = 0x7f0a00d2;
  public static final int device_name_text = 0x7f0a00d3;
  public static final int device_setting_list_view = 0x7f0a00d4;
  public static final int device_setting_name_et = 0x7f0a00d5;
  public static final int device_state_icon = 0x7f0a00d6;
  public static final int device_storage_format_btn = 0x7f0a00d7;
  public static final int device_to_policy = 0x7f0a00d8;
  public static final int device_to_share = 0x7f0a00d9;
  public static final int device_wifi_channel = 0x7f0a00da;
  public static final int dialog_btn_layout = 0x7f0a00db;
  public static final int dialog_button = 0x7f0a00dc;
  public static final int dialog_choose_tip = 0x7f0a00dd;
  public static final int dialog_download_cancel_btn = 0x7f0a00de;
  public static final int dialog_download_content = 0x7f0a00df;
  public static final int dialog_download_msg = 0x7f0a00e0;
  public static final int dialog_download_progress_bar = 0x7f0a00e1;
  public static final int dialog_download_title = 0x7f0a00e2;
  public static final int dialog_edit_code = 0x7f0a00e3;
  public static final int dialog_edit_ll = 0x7f0a00e4;
  public static final int dialog_edit_text = 0x7f0a00e5;
  public static final int dialog_file_cancel_btn = 0x7f0a00e6;
  public static final int dialog_file_confirm_btn = 0x7f0a00e7;
  /**
   * dialog_file_line (0x00e8), dialog_file_line2 (0x00e9) and dialog_file_list (0x00ea). line is a
   * prefix of line2, so it comes first. Both precede list because 'n' (0x6E) sorts before 's'
   * (0x73) at the third letter of the last word.
   */
  public static final int dialog_file_line = 0x7f0a00e8;
  public static final int dialog_file_line2 = 0x7f0a00e9;
  public static final int dialog_file_list = 0x7f0a00ea;
  public static final int dialog_file_path = 0x7f0a00eb;
  public static final int dialog_file_top_layout = 0x7f0a00ec;
  public static final int dialog_input_cancel_btn = 0x7f0a00ed;
  public static final int dialog_input_confirm_btn = 0x7f0a00ee;
  public static final int dialog_return_path = 0x7f0a00ef;
  public static final int dialog_tv_get_code = 0x7f0a00f0;
  public static final int dimensions = 0x7f0a00f1;
  public static final int direct = 0x7f0a00f2;
  public static final int disableHome = 0x7f0a00f3;
  public static final int disablePostScroll = 0x7f0a00f4;
  public static final int disableScroll = 0x7f0a00f5;
  public static final int disconnect_stream = 0x7f0a00f6;
  public static final int display = 0x7f0a00f7;
  public static final int distance_text = 0x7f0a00f8;
  public static final int divider_id = 0x7f0a00f9;
  public static final int divider_id_h = 0x7f0a00fa;
  /**
   * dl_offline at 0x00fb sorts ahead of doAction at 0x00fc because 'l' precedes 'o' at the second
   * character. Names are compared one character at a time, and length matters only once one name
   * runs out.
   */
  public static final int dl_offline = 0x7f0a00fb;
  public static final int doAction = 0x7f0a00fc;
  /**
   * downloadStatus (0x00fd) precedes download_city (0x00fe) because 'S' (0x53) is below '_'
   * (0x5F). For the same reason, camelCase names in this list come ahead of underscore names that
   * share their stem.
   */
  public static final int downloadStatus = 0x7f0a00fd;
  public static final int download_city = 0x7f0a00fe;
  public static final int download_state_layout = 0x7f0a00ff;
  /**
   * dragDown through dragUp fill 0x0100 to 0x0105, in the letter order of their capitals D, E, L,
   * R, S and U. dragDown is the first entry whose index is above 0xff, giving the value
   * 0x7f0a0100, or 2131362048.
   */
  public static final int dragDown = 0x7f0a0100;
  public static final int dragEnd = 0x7f0a0101;
  public static final int dragLeft = 0x7f0a0102;
  public static final int dragRight = 0x7f0a0103;
  public static final int dragStart = 0x7f0a0104;
  public static final int dragUp = 0x7f0a0105;
  public static final int dualScreen_btn = 0x7f0a0106;
  /**
   * easeIn, easeInOut and easeOut take 0x0107, 0x0108 and 0x0109. easeIn is a prefix of easeInOut,
   * and 'I' (0x49) precedes 'O' (0x4F).
   */
  public static final int easeIn = 0x7f0a0107;
  public static final int easeInOut = 0x7f0a0108;
  public static final int easeOut = 0x7f0a0109;
  public static final int edit_hot_spot_pwd = 0x7f0a010a;
  public static final int edit_hot_spot_wifi = 0x7f0a010b;
  public static final int edit_mode_bar = 0x7f0a010c;
  public static final int edit_query = 0x7f0a010d;
  public static final int edit_wifi_pwd = 0x7f0a010e;
  public static final int edit_wifi_ssid = 0x7f0a010f;
  public static final int end = 0x7f0a0110;
  public static final int end_padder = 0x7f0a0111;
  public static final int enterAlways = 0x7f0a0112;
  public static final int enterAlwaysCollapsed = 0x7f0a0113;
  /**
   * et_password (0x0114) sorts ahead of exitUntilCollapsed (0x0115) on the second character, 't'
   * before 'x'. The underscore never comes into play.
   */
  public static final int et_password = 0x7f0a0114;
  public static final int exitUntilCollapsed = 0x7f0a0115;
  public static final int exit_text = 0x7f0a0116;
  public static final int expand_activities_button = 0x7f0a0117;
  public static final int expand_button = 0x7f0a0118;
  public static final int expanded_menu = 0x7f0a0119;
  public static final int face_mode = 0x7f0a011a;
  public static final int fast_forward = 0x7f0a011b;
  /**
   * fileName (0x011c) precedes file_icon (0x011d), file_name and file_selected. The camelCase form
   * comes first because 'N' (0x4E) is below '_'.
   */
  public static final int fileName = 0x7f0a011c;
  public static final int file_icon = 0x7f0a011d;
  public static final int file_name = 0x7f0a011e;
  public static final int file_selected = 0x7f0a011f;
  public static final int fill = 0x7f0a0120;
  public static final int fill_horizontal = 0x7f0a0121;
  public static final int fill_vertical = 0x7f0a0122;
  public static final int filled = 0x7f0a0123;
  public static final int fixed = 0x7f0a0124;
  public static final int fl_content = 0x7f0a0125;
  public static final int fl_home_container = 0x7f0a0126;
  public static final int flight_recyclerView = 0x7f0a0127;
  public static final int flip = 0x7f0a0128;
  /**
   * Each fly_ name is followed by its twin ending in 1, from fly_classify at 0x0129 and
   * fly_classify1 at 0x012a through fly_video and fly_video1 at 0x013b and 0x013c. A twin's index
   * equals its base index plus one only because the longer name extends the shorter and nothing
   * sorts between them. The pairing comes from sort order, not from the values themselves.
   */
  public static final int fly_classify = 0x7f0a0129;
  public static final int fly_classify1 = 0x7f0a012a;
  public static final int fly_date = 0x7f0a012b;
  public static final int fly_date1 = 0x7f0a012c;
  public static final int fly_dist = 0x7f0a012d;
  public static final int fly_dist1 = 0x7f0a012e;
  public static final int fly_flights = 0x7f0a012f;
  public static final int fly_flights1 = 0x7f0a0130;
  public static final int fly_height = 0x7f0a0131;
  public static final int fly_height1 = 0x7f0a0132;
  public static final int fly_photo = 0x7f0a0133;
  public static final int fly_photo1 = 0x7f0a0134;
  public static final int fly_site = 0x7f0a0135;
  public static final int fly_site1 = 0x7f0a0136;
  public static final int fly_speed = 0x7f0a0137;
  public static final int fly_speed1 = 0x7f0a0138;
  public static final int fly_time = 0x7f0a0139;
  public static final int fly_time1 = 0x7f0a013a;
  public static final int fly_video = 0x7f0a013b;
  public static final int fly_video1 = 0x7f0a013c;
  /**
   * The flyitem_ names, 0x013d to 0x0147, come after the fly_ names. Comparing "fly_" with "flyi"
   * puts '_' (0x5F) before 'i' (0x69).
   */
  public static final int flyitem_date = 0x7f0a013d;
  public static final int flyitem_dist = 0x7f0a013e;
  public static final int flyitem_flights = 0x7f0a013f;
  public static final int flyitem_height = 0x7f0a0140;
  public static final int flyitem_lat = 0x7f0a0141;
  public static final int flyitem_lon = 0x7f0a0142;
  public static final int flyitem_photo = 0x7f0a0143;
  public static final int flyitem_site = 0x7f0a0144;
  public static final int flyitem_speed = 0x7f0a0145;
  public static final int flyitem_time = 0x7f0a0146;
  public static final int flyitem_video = 0x7f0a0147;
  public static final int follow_mode = 0x7f0a0148;
  public static final int follow_setting = 0x7f0a0149;
  public static final int forever = 0x7f0a014a;
  public static final int front = 0x7f0a014b;
  public static final int front_camera_name = 0x7f0a014c;
  public static final int full_screen_mode_rbtn = 0x7f0a014d;
  public static final int func_right = 0x7f0a014e;
  public static final int generate_qr_code_btn = 0x7f0a014f;
  public static final int generate_toolbar = 0x7f0a0150;
  public static final int generic_background = 0x7f0a0151;
  public static final int generic_expendable_list_view = 0x7f0a0152;
  public static final int generic_fragment_layout = 0x7f0a0153;
  public static final int generic_text_view = 0x7f0a0154;
  public static final int gesture_thum = 0x7f0a0155;
  public static final int ghost_view = 0x7f0a0156;
  public static final int glide_custom_view_target_tag = 0x7f0a0157;
  public static final int glsurfaceView1 = 0x7f0a0158;
  public static final int go_to_album = 0x7f0a0159;
  public static final int go_to_video = 0x7f0a015a;
  public static final int go_to_video1 = 0x7f0a015b;
  public static final int go_to_wifi = 0x7f0a015c;
  public static final int gone = 0x7f0a015d;
  public static final int googlemapView = 0x7f0a015e;
  public static final int gps_drone_angel = 0x7f0a015f;
  public static final int gps_drone_angle = 0x7f0a0160;
  public static final int gps_drone_bat = 0x7f0a0161;
  public static final int gps_drone_bat_img = 0x7f0a0162;
  public static final int gps_drone_dici = 0x7f0a0163;
  public static final int gps_drone_dici_img = 0x7f0a0164;
  public static final int gps_drone_distance = 0x7f0a0165;
  public static final int gps_drone_height = 0x7f0a0166;
  public static final int gps_drone_speed = 0x7f0a0167;
  public static final int gps_drone_weixing = 0x7f0a0168;
  public static final int gps_drone_weixing_img = 0x7f0a0169;
  public static final int gps_views = 0x7f0a016a;
  public static final int gps_wifi_strength = 0x7f0a016b;
  public static final int gps_yun_pitch = 0x7f0a016c;
  /**
   * graph (0x016d) and graph_wrap (0x016e) form a prefix pair. graph_wrap is the longer name and
   * so gets the later index.
   */
  public static final int graph = 0x7f0a016d;
  public static final int graph_wrap = 0x7f0a016e;
  public static final int group_divider = 0x7f0a016f;
  public static final int grouping = 0x7f0a0170;
  public static final int groups = 0x7f0a0171;
  public static final int gyro_btn = 0x7f0a0172;
  public static final int hand = 0x7f0a0173;
  public static final int hand_mode = 0x7f0a0174;
  public static final int hd_rbtn = 0x7f0a0175;
  /**
   * heightAddBtn, heightBox, heightSubBtn and heightTx (0x0176 to 0x0179) all sort before
   * height_text (0x017a). After the shared "height", the capitals A, B, S and T are each lower
   * than the underscore. powerAddBtn through powerTx, further down at 0x029c to 0x029f, follow the
   * same pattern.
   */
  public static final int heightAddBtn = 0x7f0a0176;
  public static final int heightBox = 0x7f0a0177;
  public static final int heightSubBtn = 0x7f0a0178;
  public static final int heightTx = 0x7f0a0179;
  public static final int height_text = 0x7f0a017a;
  public static final int help_backleft = 0x7f0a017b;
  public static final int help_backright = 0x7f0a017c;
  public static final int help_textview_0 = 0x7f0a017d;
  public static final int help_textview_1 = 0x7f0a017e;
  public static final int help_viewpager = 0x7f0a017f;
  public static final int hide_left = 0x7f0a0180;
  public static final int hide_mode = 0x7f0a0181;
  public static final int hide_right = 0x7f0a0182;
  /**
   * home, homeAsUp and home_app_version sit at 0x0183, 0x0184 and 0x0185. The capital 'A' of
   * homeAsUp places it ahead of all the home_ names.
   */
  public static final int home = 0x7f0a0183;
  public static final int homeAsUp = 0x7f0a0184;
  public static final int home_app_version = 0x7f0a0185;
  public static final int home_background = 0x7f0a0186;
  public static final int home_chg_type = 0x7f0a0187;
  public static final int home_city_img = 0x7f0a0188;
  public static final int home_city_text = 0x7f0a0189;
  public static final int home_ll = 0x7f0a018a;
  public static final int home_operation = 0x7f0a018b;
  public static final int home_personal_center = 0x7f0a018c;
  public static final int home_uav_version = 0x7f0a018d;
  public static final int home_website = 0x7f0a018e;
  public static final int home_website_1 = 0x7f0a018f;
  public static final int home_wifi_name = 0x7f0a0190;
  public static final int honorRequest = 0x7f0a0191;
  public static final int hot_spot_return_btn = 0x7f0a0192;
  public static final int hotcitylist = 0x7f0a0193;
  public static final int hud_view = 0x7f0a0194;
  public static final int hybrid = 0x7f0a0195;
  public static final int icon = 0x7f0a0196;
  public static final int icon_group = 0x7f0a0197;
  public static final int icon_only = 0x7f0a0198;
  public static final int ifRoom = 0x7f0a0199;
  public static final int ignore = 0x7f0a019a;
  public static final int ignoreRequest = 0x7f0a019b;
  public static final int image = 0x7f0a019c;
  /**
   * imageview1 to imageview4 are consecutive, 0x019d to 0x01a0, so the value for suffix n equals
   * imageview1 plus (n − 1). That sum holds only while every suffix is a single digit, as the
   * accessibility_custom_action_ run shows.
   */
  public static final int imageview1 = 0x7f0a019d;
  public static final int imageview2 = 0x7f0a019e;
  public static final int imageview3 = 0x7f0a019f;
  public static final int imageview4 = 0x7f0a01a0;
  public static final int img_full_screen = 0x7f0a01a1;
  public static final int img_icon = 0x7f0a01a2;
  public static final int info = 0x7f0a01a3;
  public static final int invisible = 0x7f0a01a4;
  public static final int italic = 0x7f0a01a5;
  public static final int item_album_image = 0x7f0a01a6;
  public static final int item_date_text = 0x7f0a01a7;
  public static final int item_dev_video_iv = 0x7f0a01a8;
  public static final int item_image = 0x7f0a01a9;
  public static final int item_image_duration = 0x7f0a01aa;
  public static final int item_image_iv = 0x7f0a01ab;
  public static final int item_image_video_layout = 0x7f0a01ac;
  public static final int item_media_duration = 0x7f0a01ad;
  public static final int item_media_from_sd = 0x7f0a01ae;
  public static final int item_media_music_add = 0x7f0a01af;
  public static final int item_media_select_state = 0x7f0a01b0;
  public static final int item_media_video_layout = 0x7f0a01b1;
  public static final int item_media_video_state = 0x7f0a01b2;
  public static final int item_select_wifi_tv = 0x7f0a01b3;
  public static final int item_setting_bottom_icon = 0x7f0a01b4;
  public static final int item_setting_one_icon = 0x7f0a01b5;
  public static final int item_setting_one_rl = 0x7f0a01b6;
  public static final int item_setting_one_tv1 = 0x7f0a01b7;
  public static final int item_setting_one_tv2 = 0x7f0a01b8;
  public static final int item_setting_three_icon = 0x7f0a01b9;
  public static final int item_setting_three_tv1 = 0x7f0a01ba;
  public static final int item_setting_three_tv2 = 0x7f0a01bb;
  public static final int item_setting_two_icon = 0x7f0a01bc;
  public static final int item_setting_two_tv1 = 0x7f0a01bd;
  public static final int item_setting_two_tv2 = 0x7f0a01be;
  public static final int item_touch_helper_previous_elevation = 0x7f0a01bf;
  public static final int item_upgrade_pb = 0x7f0a01c0;
  public static final int item_upgrade_state = 0x7f0a01c1;
  public static final int item_upgrade_step = 0x7f0a01c2;
  public static final int item_wifi_icon = 0x7f0a01c3;
  public static final int item_wifi_name = 0x7f0a01c4;
  public static final int item_wifi_select_state = 0x7f0a01c5;
  public static final int item_wifi_state = 0x7f0a01c6;
  public static final int iv_balck = 0x7f0a01c7;
  public static final int iv_bottom = 0x7f0a01c8;
  public static final int iv_clear_debug = 0x7f0a01c9;
  public static final int iv_clear_music = 0x7f0a01ca;
  public static final int iv_clear_photo = 0x7f0a01cb;
  public static final int iv_clear_record = 0x7f0a01cc;
  public static final int iv_clear_video = 0x7f0a01cd;
  public static final int iv_full_screen = 0x7f0a01ce;
  public static final int iv_music = 0x7f0a01cf;
  public static final int iv_music_func_btn = 0x7f0a01d0;
  public static final int iv_navigation = 0x7f0a01d1;
  public static final int iv_play = 0x7f0a01d2;
  public static final int iv_top = 0x7f0a01d3;
  /**
   * The iv_user_ names run from iv_user_back at 0x01d4 to 0x01e1, fourteen entries ordered by the
   * letters after "iv_user_". iv_user_edit_back, for example, falls between iv_user_debug and
   * iv_user_email because 'd' precedes 'e', and then 'd' precedes 'm'.
   */
  public static final int iv_user_back = 0x7f0a01d4;
  public static final int iv_user_change_pwd = 0x7f0a01d5;
  public static final int iv_user_debug = 0x7f0a01d6;
  public static final int iv_user_edit_back = 0x7f0a01d7;
  public static final int iv_user_email = 0x7f0a01d8;
  public static final int iv_user_feedback = 0x7f0a01d9;
  public static final int iv_user_name = 0x7f0a01da;
  public static final int iv_user_out = 0x7f0a01db;
  public static final int iv_user_phone_num = 0x7f0a01dc;
  public static final int iv_user_record = 0x7f0a01dd;
  public static final int iv_user_setting = 0x7f0a01de;
  public static final int iv_user_style_img = 0x7f0a01df;
  public static final int iv_user_touxiang = 0x7f0a01e0;
  public static final int iv_user_zhuxiao = 0x7f0a01e1;
  /**
   * jumpToEnd (0x01e2) and jumpToStart (0x01e3) follow the same End-before-Start order as the
   * animateTo and transitionTo pairs, which sit at 0x0059/0x005a and 0x03e1/0x03e2.
   */
  public static final int jumpToEnd = 0x7f0a01e2;
  public static final int jumpToStart = 0x7f0a01e3;
  public static final int labeled = 0x7f0a01e4;
  public static final int largeLabel = 0x7f0a01e5;
  public static final int lat_text = 0x7f0a01e6;
  public static final int layout = 0x7f0a01e7;
  public static final int layout_follow_set = 0x7f0a01e8;
  public static final int layout_gesture = 0x7f0a01e9;
  public static final int layout_icon = 0x7f0a01ea;
  public static final int layout_rocker_mode = 0x7f0a01eb;
  public static final int layout_rocker_set = 0x7f0a01ec;
  public static final int layout_rocker_sw = 0x7f0a01ed;
  public static final int layout_speed = 0x7f0a01ee;
  /**
   * left (0x01ef) is followed by leftRudder (0x01f0), then the left_ names, and last by
   * leftmotion_press (0x01fd). A capital sorts before the underscore, and the underscore sorts
   * before the lowercase 'm'.
   */
  public static final int left = 0x7f0a01ef;
  public static final int leftRudder = 0x7f0a01f0;
  public static final int left_bar_adjust_resolution_btn = 0x7f0a01f1;
  public static final int left_bar_browse_photo_btn = 0x7f0a01f2;
  public static final int left_bar_cyc_save_video = 0x7f0a01f3;
  public static final int left_bar_delete_file_btn = 0x7f0a01f4;
  public static final int left_bar_lock_btn = 0x7f0a01f5;
  public static final int left_bar_projection_btn = 0x7f0a01f6;
  public static final int left_bar_switch_camera_btn = 0x7f0a01f7;
  /**
   * left_down_img and left_down_imgr, like left_up_img and left_up_imgr, are prefix pairs one
   * index apart, at 0x01f8/0x01f9 and 0x01fb/0x01fc. left_mode at 0x01fa separates the two pairs
   * because 'm' falls between 'd' and 'u'.
   */
  public static final int left_down_img = 0x7f0a01f8;
  public static final int left_down_imgr = 0x7f0a01f9;
  public static final int left_mode = 0x7f0a01fa;
  public static final int left_up_img = 0x7f0a01fb;
  public static final int left_up_imgr = 0x7f0a01fc;
  public static final int leftmotion_press = 0x7f0a01fd;
  public static final int light = 0x7f0a01fe;
  public static final int limit_layout_dis = 0x7f0a01ff;
  public static final int limit_layout_height = 0x7f0a0200;
  public static final int limit_layout_newer = 0x7f0a0201;
  public static final int limit_layout_rth = 0x7f0a0202;
  public static final int limit_max_distance = 0x7f0a0203;
  public static final int limit_max_height = 0x7f0a0204;
  public static final int limit_newer = 0x7f0a0205;
  public static final int limit_newer_sb = 0x7f0a0206;
  public static final int limit_rth_height = 0x7f0a0207;
  public static final int limit_seekbar_distance = 0x7f0a0208;
  public static final int limit_seekbar_height = 0x7f0a0209;
  public static final int limit_seekbar_rth = 0x7f0a020a;
  public static final int limit_tv_distance = 0x7f0a020b;
  public static final int limit_tv_height = 0x7f0a020c;
  public static final int limit_tv_rth = 0x7f0a020d;
  /**
   * line1 (0x020e), line3 (0x020f), line_id (0x0210) and linear (0x0211) show that digits (0x30 to
   * 0x39) sort below '_' (0x5F), which sorts below 'a' (0x61). There is no line2, so line3 is only
   * one above line1, another case where a suffix is not an offset.
   */
  public static final int line1 = 0x7f0a020e;
  public static final int line3 = 0x7f0a020f;
  public static final int line_id = 0x7f0a0210;
  public static final int linear = 0x7f0a0211;
  public static final int linearButton = 0x7f0a0212;
  public static final int linear_top = 0x7f0a0213;
  public static final int listMode = 0x7f0a0214;
  public static final int list_item = 0x7f0a0215;
  /**
   * The ll_ names, 0x0216 to 0x022c, precede lo_rbtn at 0x022d because 'l' comes before 'o' at the
   * second character. Within them, ll_setting_ sorts before ll_user_ because 's' precedes 'u'.
   */
  public static final int ll_agreement = 0x7f0a0216;
  public static final int ll_bottom_bar = 0x7f0a0217;
  public static final int ll_button = 0x7f0a0218;
  public static final int ll_rootView = 0x7f0a0219;
  public static final int ll_setting_cache = 0x7f0a021a;
  public static final int ll_setting_control = 0x7f0a021b;
  public static final int ll_setting_list = 0x7f0a021c;
  public static final int ll_setting_pinduan = 0x7f0a021d;
  public static final int ll_setting_set = 0x7f0a021e;
  public static final int ll_setting_size = 0x7f0a021f;
  public static final int ll_user_control = 0x7f0a0220;
  public static final int ll_user_eis = 0x7f0a0221;
  public static final int ll_user_hand = 0x7f0a0222;
  public static final int ll_user_language = 0x7f0a0223;
  public static final int ll_user_map = 0x7f0a0224;
  public static final int ll_user_mode_set = 0x7f0a0225;
  public static final int ll_user_photo = 0x7f0a0226;
  public static final int ll_user_portrait = 0x7f0a0227;
  public static final int ll_user_pose = 0x7f0a0228;
  public static final int ll_user_sound = 0x7f0a0229;
  public static final int ll_user_style_item = 0x7f0a022a;
  public static final int ll_user_version = 0x7f0a022b;
  public static final int ll_user_video = 0x7f0a022c;
  public static final int lo_rbtn = 0x7f0a022d;
  public static final int localButton = 0x7f0a022e;
  public static final int local_file_indicator = 0x7f0a022f;
  public static final int localmap_layout = 0x7f0a0230;
  public static final int localmaplist = 0x7f0a0231;
  public static final int lon_text = 0x7f0a0232;
  /**
   * mGridRecyclerView at 0x0233 sorts between lon_text and manualView. Its second character 'G'
   * (0x47) is lower than the 'a' (0x61) of manualView, so it leads every m-name that has a
   * lowercase second letter.
   */
  public static final int mGridRecyclerView = 0x7f0a0233;
  public static final int manualView = 0x7f0a0234;
  public static final int map_layout = 0x7f0a0235;
  /**
   * map_mode_0 to map_mode_2 are consecutive at 0x0236 to 0x0238, so here suffix n matches
   * map_mode_0 + n. The same holds for the single-digit runs rocker_mode_, speed_mode_,
   * separated_, photo_mode_, video_mode_ and voice_mode_.
   */
  public static final int map_mode_0 = 0x7f0a0236;
  public static final int map_mode_1 = 0x7f0a0237;
  public static final int map_mode_2 = 0x7f0a0238;
  public static final int masked = 0x7f0a0239;
  public static final int mbottom = 0x7f0a023a;
  public static final int md_rbtn = 0x7f0a023b;
  public static final int media_actions = 0x7f0a023c;
  public static final int message = 0x7f0a023d;
  public static final int middle = 0x7f0a023e;
  public static final int mini = 0x7f0a023f;
  public static final int motionView = 0x7f0a0240;
  public static final int motion_base = 0x7f0a0241;
  public static final int mov_record_btn = 0x7f0a0242;
  public static final int mtrl_child_content_container = 0x7f0a0243;
  public static final int mtrl_internal_children_alpha_tag = 0x7f0a0244;
  public static final int multiply = 0x7f0a0245;
  public static final int music_ll = 0x7f0a0246;
  public static final int music_player_progress = 0x7f0a0247;
  public static final int myglscene = 0x7f0a0248;
  public static final int name = 0x7f0a0249;
  public static final int navigation_header_container = 0x7f0a024a;
  public static final int never = 0x7f0a024b;
  public static final int none = 0x7f0a024c;
  public static final int normal = 0x7f0a024d;
  public static final int notification_background = 0x7f0a024e;
  public static final int notification_main_column = 0x7f0a024f;
  public static final int notification_main_column_container = 0x7f0a0250;
  public static final int numberbar = 0x7f0a0251;
  /**
   * off (0x0252), offline_back (0x0253) and on (0x0254). off is a prefix of offline_back, and both
   * precede on because 'f' sorts before 'n' at the second character.
   */
  public static final int off = 0x7f0a0252;
  public static final int offline_back = 0x7f0a0253;
  public static final int on = 0x7f0a0254;
  public static final int operation = 0x7f0a0255;
  public static final int operation_mode = 0x7f0a0256;
  public static final int operation_pic = 0x7f0a0257;
  public static final int outline = 0x7f0a0258;
  public static final int packed = 0x7f0a0259;
  public static final int page_text = 0x7f0a025a;
  public static final int parallax = 0x7f0a025b;
  public static final int parent = 0x7f0a025c;
  public static final int parentPanel = 0x7f0a025d;
  public static final int parentRelative = 0x7f0a025e;
  public static final int parent_matrix = 0x7f0a025f;
  public static final int path = 0x7f0a0260;
  public static final int pathRelative = 0x7f0a0261;
  public static final int pb_loading = 0x7f0a0262;
  public static final int pdfView = 0x7f0a0263;
  public static final int percent = 0x7f0a0264;
  /**
   * photo, photo_bg, photo_mode, photo_mode1 and photo_mode_0 through photo_mode_5 run from 0x0265
   * to 0x026e. photo_mode1 comes before photo_mode_0 because the digit '1' (0x31) is below the
   * underscore. So photo_mode_0 is photo_mode + 2, not photo_mode + 1.
   */
  public static final int photo = 0x7f0a0265;
  public static final int photo_bg = 0x7f0a0266;
  public static final int photo_mode = 0x7f0a0267;
  public static final int photo_mode1 = 0x7f0a0268;
  public static final int photo_mode_0 = 0x7f0a0269;
  public static final int photo_mode_1 = 0x7f0a026a;
  public static final int photo_mode_2 = 0x7f0a026b;
  public static final int photo_mode_3 = 0x7f0a026c;
  public static final int photo_mode_4 = 0x7f0a026d;
  public static final int photo_mode_5 = 0x7f0a026e;
  public static final int photo_quality_value = 0x7f0a026f;
  public static final int photo_qulity_radio_group = 0x7f0a0270;
  /**
   * photo_view_counter and photo_view_pager (0x0271, 0x0272) precede photoview_exit (0x0273).
   * Comparing "photo_" with "photov" puts the underscore first, so the photoview_ name follows
   * every photo_ name.
   */
  public static final int photo_view_counter = 0x7f0a0271;
  public static final int photo_view_pager = 0x7f0a0272;
  public static final int photoview_exit = 0x7f0a0273;
  public static final int pie_chart = 0x7f0a0274;
  public static final int pin = 0x7f0a0275;
  public static final int pitch_down_img = 0x7f0a0276;
  public static final int pitch_down_imgr = 0x7f0a0277;
  public static final int pitch_text = 0x7f0a0278;
  public static final int pitch_up_img = 0x7f0a0279;
  public static final int pitch_up_imgr = 0x7f0a027a;
  public static final int plane_bizhang = 0x7f0a027b;
  public static final int plane_bizhang_sb = 0x7f0a027c;
  public static final int plane_find = 0x7f0a027d;
  public static final int plane_find_btn = 0x7f0a027e;
  public static final int plane_find_layout = 0x7f0a027f;
  public static final int plane_speed = 0x7f0a0280;
  public static final int plane_unit = 0x7f0a0281;
  public static final int play_back_time_tv = 0x7f0a0282;
  public static final int play_btn = 0x7f0a0283;
  public static final int play_pause = 0x7f0a0284;
  public static final int playback_browse_mode = 0x7f0a0285;
  public static final int playback_preview_mode = 0x7f0a0286;
  public static final int playback_progress = 0x7f0a0287;
  public static final int playback_rt_stream_loading = 0x7f0a0288;
  public static final int playback_rt_stream_view = 0x7f0a0289;
  public static final int playback_top_bar = 0x7f0a028a;
  public static final int playback_top_tv = 0x7f0a028b;
  public static final int playback_widget_parent = 0x7f0a028c;
  public static final int player_toolbar_control = 0x7f0a028d;
  public static final int player_toolbar_progress = 0x7f0a028e;
  public static final int policy_access = 0x7f0a028f;
  public static final int policy_layout = 0x7f0a0290;
  public static final int policy_msg = 0x7f0a0291;
  public static final int policy_rv_view = 0x7f0a0292;
  public static final int policy_warn = 0x7f0a0293;
  public static final int pop_bottom_bar_delete = 0x7f0a0294;
  public static final int pop_bottom_bar_download = 0x7f0a0295;
  public static final int pop_bottom_bar_format = 0x7f0a0296;
  public static final int pop_bottom_bar_share = 0x7f0a0297;
  public static final int pop_list_view = 0x7f0a0298;
  public static final int position = 0x7f0a0299;
  public static final int position_of_time = 0x7f0a029a;
  public static final int postLayout = 0x7f0a029b;
  public static final int powerAddBtn = 0x7f0a029c;
  public static final int powerBox = 0x7f0a029d;
  public static final int powerSubBtn = 0x7f0a029e;
  public static final int powerTx = 0x7f0a029f;
  public static final int preview_mode_center_bar = 0x7f0a02a0;
  public static final int preview_mode_left_bar = 0x7f0a02a1;
  public static final int preview_mode_status_bar = 0x7f0a02a2;
  public static final int progressBar = 0x7f0a02a3;
  public static final int progressBar_horizon = 0x7f0a02a4;
  public static final int progress_circular = 0x7f0a02a5;
  public static final int progress_horizontal = 0x7f0a02a6;
  public static final int progress_seek_bar = 0x7f0a02a7;
  public static final int pull_to_refresh = 0x7f0a02a8;
  /**
   * The pv_ names span pv_ev at 0x02a9 to pv_wb at 0x02c7. Letters alone mix the short names with
   * the pv_rl_, pv_seekbar_ and pv_tv_ groups. pv_rl_ev follows pv_resulotion_sd_title, and
   * pv_seekbar_ev follows pv_save_sd_sb.
   */
  public static final int pv_ev = 0x7f0a02a9;
  public static final int pv_flip = 0x7f0a02aa;
  public static final int pv_flip_btn = 0x7f0a02ab;
  public static final int pv_flip_layout = 0x7f0a02ac;
  public static final int pv_gesture = 0x7f0a02ad;
  public static final int pv_gesture_sb = 0x7f0a02ae;
  public static final int pv_iso = 0x7f0a02af;
  public static final int pv_photo = 0x7f0a02b0;
  public static final int pv_portrait = 0x7f0a02b1;
  public static final int pv_portrait_rl = 0x7f0a02b2;
  public static final int pv_resulotion_sd = 0x7f0a02b3;
  public static final int pv_resulotion_sd_rl = 0x7f0a02b4;
  public static final int pv_resulotion_sd_title = 0x7f0a02b5;
  public static final int pv_rl_ev = 0x7f0a02b6;
  public static final int pv_rl_iso = 0x7f0a02b7;
  public static final int pv_rl_wb = 0x7f0a02b8;
  public static final int pv_save = 0x7f0a02b9;
  public static final int pv_save_sd_sb = 0x7f0a02ba;
  public static final int pv_seekbar_ev = 0x7f0a02bb;
  public static final int pv_seekbar_iso = 0x7f0a02bc;
  public static final int pv_seekbar_wb = 0x7f0a02bd;
  public static final int pv_sound = 0x7f0a02be;
  public static final int pv_sound_open_sb = 0x7f0a02bf;
  public static final int pv_tv_ev = 0x7f0a02c0;
  public static final int pv_tv_iso = 0x7f0a02c1;
  public static final int pv_tv_wb = 0x7f0a02c2;
  public static final int pv_user_eis = 0x7f0a02c3;
  public static final int pv_user_eis_sb = 0x7f0a02c4;
  public static final int pv_video = 0x7f0a02c5;
  public static final int pv_voice = 0x7f0a02c6;
  public static final int pv_wb = 0x7f0a02c7;
  public static final int pwd_setting_comfir_et = 0x7f0a02c8;
  public static final int pwd_setting_et = 0x7f0a02c9;
  public static final int pwd_setting_old_pwd = 0x7f0a02ca;
  public static final int qr_code_view = 0x7f0a02cb;
  /**
   * radio (0x02cc) and ratio (0x02cd) differ only at the fourth character, where 'd' precedes 't'.
   */
  public static final int radio = 0x7f0a02cc;
  public static final int ratio = 0x7f0a02cd;
  public static final int rb_set_hand_left = 0x7f0a02ce;
  public static final int rb_set_hand_right = 0x7f0a02cf;
  public static final int rb_set_version = 0x7f0a02d0;
  public static final int rb_user_cache = 0x7f0a02d1;
  public static final int rb_user_control = 0x7f0a02d2;
  public static final int rb_user_email = 0x7f0a02d3;
  public static final int rb_user_phone = 0x7f0a02d4;
  public static final int rb_user_phone_num = 0x7f0a02d5;
  public static final int rb_user_pinduan = 0x7f0a02d6;
  public static final int rb_user_set = 0x7f0a02d7;
  public static final int rb_user_setting = 0x7f0a02d8;
  public static final int rb_user_size = 0x7f0a02d9;
  public static final int rb_user_style = 0x7f0a02da;
  public static final int rear_camera_name = 0x7f0a02db;
  public static final int rear_record_res_radio_group = 0x7f0a02dc;
  /**
   * rear_resolution_720p (0x02dd) precedes rear_resolution_vga (0x02de) because the digit '7'
   * (0x37) is below 'v'. resolution_1080p, resolution_720p and resolution_vga later take 0x02ef to
   * 0x02f1 for the same reason, with '1' before '7'.
   */
  public static final int rear_resolution_720p = 0x7f0a02dd;
  public static final int rear_resolution_vga = 0x7f0a02de;
  public static final int record_flag = 0x7f0a02df;
  public static final int record_quality_radio_group = 0x7f0a02e0;
  public static final int rect_view = 0x7f0a02e1;
  public static final int rectangles = 0x7f0a02e2;
  public static final int refresh_photo_layout = 0x7f0a02e3;
  public static final int relativelayout_small = 0x7f0a02e4;
  public static final int remove = 0x7f0a02e5;
  public static final int render = 0x7f0a02e6;
  /**
   * render at 0x02e6 is followed by render_eight, render_five, render_four, render_one,
   * render_seven, render_six, render_three and render_two, in letter order of the spelled-out
   * words. So render_one is 0x7f0a02ea (2131362538), four above render, and render_two comes last
   * at 0x02ee. The word gives no offset.
   */
  public static final int render_eight = 0x7f0a02e7;
  public static final int render_five = 0x7f0a02e8;
  public static final int render_four = 0x7f0a02e9;
  public static final int render_one = 0x7f0a02ea;
  public static final int render_seven = 0x7f0a02eb;
  public static final int render_six = 0x7f0a02ec;
  public static final int render_three = 0x7f0a02ed;
  public static final int render_two = 0x7f0a02ee;
  public static final int resolution_1080p = 0x7f0a02ef;
  public static final int resolution_720p = 0x7f0a02f0;
  public static final int resolution_vga = 0x7f0a02f1;
  public static final int return_back = 0x7f0a02f2;
  public static final int reverseSawtooth = 0x7f0a02f3;
  /**
   * right, rightRudder, right_icon, right_mode and right_side are followed by
   * righthand_classic_left_layout, righthand_classic_right_layout and rightmotion_press, spanning
   * 0x02f4 to 0x02fb. The 'h' and 'm' after "right" sort above the underscore, so those names
   * follow every right_ name, and 'h' before 'm' orders them.
   */
  public static final int right = 0x7f0a02f4;
  public static final int rightRudder = 0x7f0a02f5;
  public static final int right_icon = 0x7f0a02f6;
  public static final int right_mode = 0x7f0a02f7;
  public static final int right_side = 0x7f0a02f8;
  public static final int righthand_classic_left_layout = 0x7f0a02f9;
  public static final int righthand_classic_right_layout = 0x7f0a02fa;
  public static final int rightmotion_press = 0x7f0a02fb;
  public static final int rl_agreement = 0x7f0a02fc;
  public static final int rl_list = 0x7f0a02fd;
  public static final int rl_rec_time = 0x7f0a02fe;
  public static final int rl_rx_toolbar = 0x7f0a02ff;
  public static final int rl_setting_center = 0x7f0a0300;
  public static final int rl_setting_detail = 0x7f0a0301;
  public static final int rl_setting_style = 0x7f0a0302;
  public static final int rl_setting_style_item = 0x7f0a0303;
  public static final int rl_top_layout = 0x7f0a0304;
  public static final int rl_user_change_pwd = 0x7f0a0305;
  public static final int rl_user_debug = 0x7f0a0306;
  public static final int rl_user_email = 0x7f0a0307;
  public static final int rl_user_feedback = 0x7f0a0308;
  public static final int rl_user_out = 0x7f0a0309;
  public static final int rl_user_phone_num = 0x7f0a030a;
  public static final int rl_user_record = 0x7f0a030b;
  public static final int rl_user_set = 0x7f0a030c;
  public static final int rl_user_setting = 0x7f0a030d;
  public static final int rl_user_toolbar = 0x7f0a030e;
  public static final int rl_user_zhuxiao = 0x7f0a030f;
  public static final int rl_voice = 0x7f0a0310;
  /**
   * rockerView (0x0311) precedes rocker_left_pathview (0x0312) and the other rocker_ names.
   * rocker_pathview at 0x031a sorts between rocker_open_sb and rocker_right_pathview, because 'p'
   * lies between 'o' and 'r'.
   */
  public static final int rockerView = 0x7f0a0311;
  public static final int rocker_left_pathview = 0x7f0a0312;
  public static final int rocker_mode = 0x7f0a0313;
  public static final int rocker_mode_0 = 0x7f0a0314;
  public static final int rocker_mode_1 = 0x7f0a0315;
  public static final int rocker_mode_2 = 0x7f0a0316;
  public static final int rocker_mode_3 = 0x7f0a0317;
  public static final int rocker_open = 0x7f0a0318;
  public static final int rocker_open_sb = 0x7f0a0319;
  public static final int rocker_pathview = 0x7f0a031a;
  public static final int rocker_right_pathview = 0x7f0a031b;
  public static final int rocker_setting = 0x7f0a031c;
  public static final int rocker_setting_mode = 0x7f0a031d;
  public static final int roll_left_img = 0x7f0a031e;
  public static final int roll_left_imgr = 0x7f0a031f;
  public static final int roll_right_img = 0x7f0a0320;
  public static final int roll_right_imgr = 0x7f0a0321;
  public static final int roll_text = 0x7f0a0322;
  public static final int rts_buffering = 0x7f0a0323;
  public static final int rts_loading = 0x7f0a0324;
  public static final int rts_play = 0x7f0a0325;
  /**
   * rudderBtn, rudderBtnWheel, rudderTBtn and rudderTBtnWheel take 0x0326 to 0x0329. Each Wheel
   * name extends the name before it, and the B pair precedes the T pair because 'B' (0x42) is
   * below 'T' (0x54).
   */
  public static final int rudderBtn = 0x7f0a0326;
  public static final int rudderBtnWheel = 0x7f0a0327;
  public static final int rudderTBtn = 0x7f0a0328;
  public static final int rudderTBtnWheel = 0x7f0a0329;
  public static final int rv_user_language_recyclerview = 0x7f0a032a;
  /**
   * rx_map (0x032b) and rxmap (0x032c) are two separate constants with separate values. They
   * differ only by the underscore, which makes rx_map sort first. Reading one in place of the
   * other selects a different entry.
   */
  public static final int rx_map = 0x7f0a032b;
  public static final int rxmap = 0x7f0a032c;
  public static final int satellite = 0x7f0a032d;
  /**
   * The save_ names show character-by-character comparison: save_1080P, save_10k, save_12k,
   * save_1m, save_2k, save_2m, save_4k, save_6k, save_720P, save_8k and save_8m, at 0x032e to
   * 0x0338. save_1080P precedes save_10k because, after "save_10", '8' (0x38) is below 'k' (0x6B).
   * save_720P lands between save_6k and save_8k.
   */
  public static final int save_1080P = 0x7f0a032e;
  public static final int save_10k = 0x7f0a032f;
  public static final int save_12k = 0x7f0a0330;
  public static final int save_1m = 0x7f0a0331;
  public static final int save_2k = 0x7f0a0332;
  public static final int save_2m = 0x7f0a0333;
  public static final int save_4k = 0x7f0a0334;
  public static final int save_6k = 0x7f0a0335;
  public static final int save_720P = 0x7f0a0336;
  public static final int save_8k = 0x7f0a0337;
  public static final int save_8m = 0x7f0a0338;
  /**
   * save_image_matrix follows save_8m because letters sort above digits: 'i' (0x69) is higher than
   * '8' (0x38).
   */
  public static final int save_image_matrix = 0x7f0a0339;
  public static final int save_non_transition_alpha = 0x7f0a033a;
  public static final int save_scale_type = 0x7f0a033b;
  public static final int save_sta_msg = 0x7f0a033c;
  public static final int sawtooth = 0x7f0a033d;
  public static final int sb_seek_bar = 0x7f0a033e;
  public static final int sb_user_eis = 0x7f0a033f;
  public static final int sb_user_show_pose = 0x7f0a0340;
  public static final int sb_user_sound = 0x7f0a0341;
  public static final int scale_num = 0x7f0a0342;
  public static final int screen = 0x7f0a0343;
  public static final int screenshot_btn = 0x7f0a0344;
  public static final int scroll = 0x7f0a0345;
  /**
   * scrollIndicatorDown, scrollIndicatorUp (0x0346, 0x0347) and scrollView (0x0348) come after
   * scroll (0x0345) and ahead of scrollable (0x0349). The capitals 'I' and 'V' are below lowercase
   * 'a'.
   */
  public static final int scrollIndicatorDown = 0x7f0a0346;
  public static final int scrollIndicatorUp = 0x7f0a0347;
  public static final int scrollView = 0x7f0a0348;
  public static final int scrollable = 0x7f0a0349;
  public static final int search = 0x7f0a034a;
  public static final int search_badge = 0x7f0a034b;
  public static final int search_bar = 0x7f0a034c;
  public static final int search_button = 0x7f0a034d;
  public static final int search_close_btn = 0x7f0a034e;
  public static final int search_edit_frame = 0x7f0a034f;
  public static final int search_go_btn = 0x7f0a0350;
  public static final int search_mag_icon = 0x7f0a0351;
  public static final int search_plate = 0x7f0a0352;
  public static final int search_src_text = 0x7f0a0353;
  public static final int search_voice_btn = 0x7f0a0354;
  public static final int seekBar = 0x7f0a0355;
  public static final int select_dialog_listview = 0x7f0a0356;
  public static final int select_flyimg = 0x7f0a0357;
  public static final int selected = 0x7f0a0358;
  public static final int sensery_mode = 0x7f0a0359;
  public static final int separated_0 = 0x7f0a035a;
  public static final int separated_1 = 0x7f0a035b;
  public static final int separated_2 = 0x7f0a035c;
  public static final int separated_3 = 0x7f0a035d;
  public static final int set_user_agreement = 0x7f0a035e;
  public static final int set_user_policy = 0x7f0a035f;
  public static final int setting_list_view = 0x7f0a0360;
  public static final int setting_pinduan = 0x7f0a0361;
  public static final int setting_title = 0x7f0a0362;
  public static final int setting_top_layout = 0x7f0a0363;
  public static final int setting_top_tv = 0x7f0a0364;
  public static final int shifting = 0x7f0a0365;
  public static final int shortcut = 0x7f0a0366;
  /**
   * showCustom, showHome and showTitle (0x0367 to 0x0369) sort before show_or_hide_pwd (0x036a).
   * Their capitals C, H and T are all below the underscore.
   */
  public static final int showCustom = 0x7f0a0367;
  public static final int showHome = 0x7f0a0368;
  public static final int showTitle = 0x7f0a0369;
  public static final int show_or_hide_pwd = 0x7f0a036a;
  public static final int shrink_button = 0x7f0a036b;
  public static final int shy = 0x7f0a036c;
  public static final int sin = 0x7f0a036d;
  public static final int slide_view = 0x7f0a036e;
  public static final int slider_dialog_cancel = 0x7f0a036f;
  public static final int slider_dialog_detail = 0x7f0a0370;
  public static final int slider_dialog_img = 0x7f0a0371;
  public static final int slider_dialog_layout = 0x7f0a0372;
  public static final int slider_dialog_message = 0x7f0a0373;
  public static final int slider_dialog_title = 0x7f0a0374;
  public static final int smallLabel = 0x7f0a0375;
  public static final int snackbar_action = 0x7f0a0376;
  public static final int snackbar_text = 0x7f0a0377;
  public static final int snap = 0x7f0a0378;
  public static final int snapMargins = 0x7f0a0379;
  public static final int space = 0x7f0a037a;
  public static final int spacer = 0x7f0a037b;
  /**
   * speed_mode (0x037c) directly precedes speed_mode_0 (0x037d), so here the _0 form is the base
   * name plus one. With photo_mode_0 that is not so, because photo_mode1 sits between them.
   */
  public static final int speed_mode = 0x7f0a037c;
  public static final int speed_mode_0 = 0x7f0a037d;
  public static final int speed_mode_1 = 0x7f0a037e;
  public static final int speed_mode_2 = 0x7f0a037f;
  public static final int spline = 0x7f0a0380;
  public static final int split_action_bar = 0x7f0a0381;
  public static final int spread = 0x7f0a0382;
  public static final int spread_inside = 0x7f0a0383;
  public static final int square = 0x7f0a0384;
  public static final int src_atop = 0x7f0a0385;
  public static final int src_in = 0x7f0a0386;
  public static final int src_over = 0x7f0a0387;
  public static final int standard = 0x7f0a0388;
  /**
   * start, startHorizontal, startVertical and start_button take 0x0389 to 0x038c. start_search_btn
   * and start_stream follow at 0x038d and 0x038e, ordered first by the 'b' and 's' after "start_",
   * then by 'e' against 't'.
   */
  public static final int start = 0x7f0a0389;
  public static final int startHorizontal = 0x7f0a038a;
  public static final int startVertical = 0x7f0a038b;
  public static final int start_button = 0x7f0a038c;
  public static final int start_search_btn = 0x7f0a038d;
  public static final int start_stream = 0x7f0a038e;
  public static final int state = 0x7f0a038f;
  /**
   * staticLayout (0x0390) and staticPostLayout (0x0391) come after every start name. They share
   * "sta", and then 't' (0x74) follows 'r' (0x72).
   */
  public static final int staticLayout = 0x7f0a0390;
  public static final int staticPostLayout = 0x7f0a0391;
  public static final int status_bar_latest_event_content = 0x7f0a0392;
  public static final int status_bar_projection_flag = 0x7f0a0393;
  public static final int status_bar_record_flag = 0x7f0a0394;
  public static final int stop = 0x7f0a0395;
  public static final int stop_fast_forward_btn = 0x7f0a0396;
  public static final int stop_stream = 0x7f0a0397;
  public static final int stretch = 0x7f0a0398;
  public static final int subBtn = 0x7f0a0399;
  public static final int submenuarrow = 0x7f0a039a;
  public static final int submit_area = 0x7f0a039b;
  /**
   * surfaceView, surfaceView1 and surfaceView2 take 0x039c to 0x039e, then surface_small (0x039f)
   * and surface_view (0x03a0) follow. The capital V places the three camelCase names ahead of the
   * underscore names. surfaceView1 and surfaceView2 equal surfaceView plus 1 and 2 only because no
   * name falls between them.
   */
  public static final int surfaceView = 0x7f0a039c;
  public static final int surfaceView1 = 0x7f0a039d;
  public static final int surfaceView2 = 0x7f0a039e;
  public static final int surface_small = 0x7f0a039f;
  public static final int surface_view = 0x7f0a03a0;
  public static final int swipe_refresh = 0x7f0a03a1;
  public static final int switch_sta_btn = 0x7f0a03a2;
  /**
   * tabMode (0x03a3) precedes tab_container. tab_device through tab_system follow at 0x03a5 to
   * 0x03a9, then table at 0x03aa, because "tab_" sorts before "tabl".
   */
  public static final int tabMode = 0x7f0a03a3;
  public static final int tab_container = 0x7f0a03a4;
  public static final int tab_device = 0x7f0a03a5;
  public static final int tab_gallery = 0x7f0a03a6;
  public static final int tab_location = 0x7f0a03a7;
  public static final int tab_me = 0x7f0a03a8;
  public static final int tab_system = 0x7f0a03a9;
  public static final int table = 0x7f0a03aa;
  /**
   * The tag_ constants run from 0x03ab to 0x03b5. View.setTag(int, Object) on Android rejects a
   * key whose top byte marks the framework or no package. The 0x7f top byte of each value here
   * passes that check.
   */
  public static final int tag_accessibility_actions = 0x7f0a03ab;
  public static final int tag_accessibility_clickable_spans = 0x7f0a03ac;
  public static final int tag_accessibility_heading = 0x7f0a03ad;
  public static final int tag_accessibility_pane_title = 0x7f0a03ae;
  public static final int tag_data = 0x7f0a03af;
  public static final int tag_item = 0x7f0a03b0;
  public static final int tag_item1 = 0x7f0a03b1;
  public static final int tag_screen_reader_focusable = 0x7f0a03b2;
  public static final int tag_transition_group = 0x7f0a03b3;
  public static final int tag_unhandled_key_event_manager = 0x7f0a03b4;
  public static final int tag_unhandled_key_listeners = 0x7f0a03b5;
  public static final int terrain = 0x7f0a03b6;
  /**
   * text, text1, text2, textSpacerNoButtons, textSpacerNoTitle and textStart come first, then
   * text_empty_tips, text_input_password_toggle and text_title, then the textinput_ names and
   * textureView1. The order is digits, then capitals, then the underscore, then lowercase. That is
   * why text_title (0x03bf) precedes textinput_counter (0x03c0).
   */
  public static final int text = 0x7f0a03b7;
  public static final int text1 = 0x7f0a03b8;
  public static final int text2 = 0x7f0a03b9;
  public static final int textSpacerNoButtons = 0x7f0a03ba;
  public static final int textSpacerNoTitle = 0x7f0a03bb;
  public static final int textStart = 0x7f0a03bc;
  public static final int text_empty_tips = 0x7f0a03bd;
  public static final int text_input_password_toggle = 0x7f0a03be;
  public static final int text_title = 0x7f0a03bf;
  public static final int textinput_counter = 0x7f0a03c0;
  public static final int textinput_error = 0x7f0a03c1;
  public static final int textinput_helper_text = 0x7f0a03c2;
  public static final int textureView1 = 0x7f0a03c3;
  public static final int textview_1 = 0x7f0a03c4;
  public static final int textview_2 = 0x7f0a03c5;
  public static final int textview_3 = 0x7f0a03c6;
  public static final int textview_4 = 0x7f0a03c7;
  public static final int tf_cap_tv = 0x7f0a03c8;
  public static final int time = 0x7f0a03c9;
  public static final int time_seekbar = 0x7f0a03ca;
  public static final int tip_bizhang = 0x7f0a03cb;
  public static final int tip_tv = 0x7f0a03cc;
  public static final int tips_layout = 0x7f0a03cd;
  /**
   * title (0x03ce), titleDividerNoCustom (0x03cf) and the title_ names through title_template
   * (0x03d6) repeat the order prefix, then capital, then underscore.
   */
  public static final int title = 0x7f0a03ce;
  public static final int titleDividerNoCustom = 0x7f0a03cf;
  public static final int title_limit = 0x7f0a03d0;
  public static final int title_plane = 0x7f0a03d1;
  public static final int title_pro = 0x7f0a03d2;
  public static final int title_pv = 0x7f0a03d3;
  public static final int title_rocker = 0x7f0a03d4;
  public static final int title_sensor = 0x7f0a03d5;
  public static final int title_template = 0x7f0a03d6;
  public static final int toggle = 0x7f0a03d7;
  public static final int toolbar_action = 0x7f0a03d8;
  public static final int toolbar_navigation = 0x7f0a03d9;
  public static final int toolbar_title = 0x7f0a03da;
  public static final int top = 0x7f0a03db;
  public static final int topPanel = 0x7f0a03dc;
  public static final int topRudder = 0x7f0a03dd;
  public static final int top_bar_layout = 0x7f0a03de;
  public static final int total_time = 0x7f0a03df;
  public static final int touch_outside = 0x7f0a03e0;
  public static final int transitionToEnd = 0x7f0a03e1;
  public static final int transitionToStart = 0x7f0a03e2;
  public static final int transition_current_scene = 0x7f0a03e3;
  public static final int transition_layout_save = 0x7f0a03e4;
  public static final int transition_position = 0x7f0a03e5;
  public static final int transition_scene_layoutid_cache = 0x7f0a03e6;
  public static final int transition_transform = 0x7f0a03e7;
  public static final int triangle = 0x7f0a03e8;
  /**
   * trim_1 to trim_4 (0x03e9 to 0x03ec) precede trim_vadd and trim_vsub (0x03ed, 0x03ee) because
   * digits sort below letters. vadd precedes vsub at the letter after "trim_v".
   */
  public static final int trim_1 = 0x7f0a03e9;
  public static final int trim_2 = 0x7f0a03ea;
  public static final int trim_3 = 0x7f0a03eb;
  public static final int trim_4 = 0x7f0a03ec;
  public static final int trim_vadd = 0x7f0a03ed;
  public static final int trim_vsub = 0x7f0a03ee;
  /**
   * tvRecTime at 0x03ef comes before tv_agree at 0x03f0 and the rest of the tv_ run, which ends
   * with tv_video_name at 0x0435. The capital 'R' is below the underscore.
   */
  public static final int tvRecTime = 0x7f0a03ef;
  public static final int tv_agree = 0x7f0a03f0;
  public static final int tv_cali = 0x7f0a03f1;
  public static final int tv_cali_1 = 0x7f0a03f2;
  public static final int tv_cali_title = 0x7f0a03f3;
  public static final int tv_cancel = 0x7f0a03f4;
  public static final int tv_change_password = 0x7f0a03f5;
  public static final int tv_confirm = 0x7f0a03f6;
  public static final int tv_confirm_pwd = 0x7f0a03f7;
  public static final int tv_content = 0x7f0a03f8;
  public static final int tv_control_name = 0x7f0a03f9;
  public static final int tv_current_time = 0x7f0a03fa;
  public static final int tv_icon = 0x7f0a03fb;
  public static final int tv_language_name = 0x7f0a03fc;
  public static final int tv_load_label = 0x7f0a03fd;
  public static final int tv_map_name = 0x7f0a03fe;
  public static final int tv_middle = 0x7f0a03ff;
  public static final int tv_music_length = 0x7f0a0400;
  public static final int tv_music_name = 0x7f0a0401;
  public static final int tv_new_pwd = 0x7f0a0402;
  public static final int tv_new_pwd_again = 0x7f0a0403;
  public static final int tv_old_pwd = 0x7f0a0404;
  public static final int tv_photo_name = 0x7f0a0405;
  public static final int tv_pinduan_msg1 = 0x7f0a0406;
  public static final int tv_pinduan_msg2 = 0x7f0a0407;
  public static final int tv_pinduan_title1 = 0x7f0a0408;
  public static final int tv_pinduan_title2 = 0x7f0a0409;
  public static final int tv_policy_key = 0x7f0a040a;
  public static final int tv_policy_msg = 0x7f0a040b;
  public static final int tv_policy_title = 0x7f0a040c;
  public static final int tv_portrait_name = 0x7f0a040d;
  public static final int tv_refuse = 0x7f0a040e;
  public static final int tv_select_location_music = 0x7f0a040f;
  public static final int tv_setting_pinduan = 0x7f0a0410;
  public static final int tv_title = 0x7f0a0411;
  public static final int tv_total_time = 0x7f0a0412;
  public static final int tv_user_cache_debug = 0x7f0a0413;
  public static final int tv_user_cache_music = 0x7f0a0414;
  public static final int tv_user_cache_photo = 0x7f0a0415;
  public static final int tv_user_cache_record = 0x7f0a0416;
  public static final int tv_user_cache_video = 0x7f0a0417;
  public static final int tv_user_change_pwd = 0x7f0a0418;
  public static final int tv_user_control_title = 0x7f0a0419;
  public static final int tv_user_debug = 0x7f0a041a;
  public static final int tv_user_edit_title = 0x7f0a041b;
  public static final int tv_user_email = 0x7f0a041c;
  public static final int tv_user_feedback = 0x7f0a041d;
  public static final int tv_user_gps_cv = 0x7f0a041e;
  public static final int tv_user_gps_lv = 0x7f0a041f;
  public static final int tv_user_gps_version = 0x7f0a0420;
  public static final int tv_user_gps_version_lastest = 0x7f0a0421;
  public static final int tv_user_language_title = 0x7f0a0422;
  public static final int tv_user_map_title = 0x7f0a0423;
  public static final int tv_user_name = 0x7f0a0424;
  public static final int tv_user_out = 0x7f0a0425;
  public static final int tv_user_photo_title = 0x7f0a0426;
  public static final int tv_user_portrait_title = 0x7f0a0427;
  public static final int tv_user_record = 0x7f0a0428;
  public static final int tv_user_sound_title = 0x7f0a0429;
  /**
   * tv_user_style1 to tv_user_style4 take 0x042a to 0x042d. Their single-digit suffixes are
   * consecutive, so here the value minus tv_user_style1 equals the suffix minus one.
   */
  public static final int tv_user_style1 = 0x7f0a042a;
  public static final int tv_user_style2 = 0x7f0a042b;
  public static final int tv_user_style3 = 0x7f0a042c;
  public static final int tv_user_style4 = 0x7f0a042d;
  public static final int tv_user_title = 0x7f0a042e;
  public static final int tv_user_video_title = 0x7f0a042f;
  public static final int tv_user_wifi_cv = 0x7f0a0430;
  public static final int tv_user_wifi_lv = 0x7f0a0431;
  public static final int tv_user_wifi_version = 0x7f0a0432;
  public static final int tv_user_wifi_version_lastest = 0x7f0a0433;
  public static final int tv_user_zhuxiao = 0x7f0a0434;
  public static final int tv_video_name = 0x7f0a0435;
  /**
   * txt_time_curr (0x0436) and txt_time_total (0x0437) follow the tv names because 'v' (0x76)
   * precedes 'x' (0x78) at the second character.
   */
  public static final int txt_time_curr = 0x7f0a0436;
  public static final int txt_time_total = 0x7f0a0437;
  public static final int unchecked = 0x7f0a0438;
  public static final int underNavbar = 0x7f0a0439;
  public static final int uniform = 0x7f0a043a;
  /**
   * unit_gong, unit_mode and unit_ying take 0x043b, 0x043c and 0x043d, ordered only by the letters
   * g, m and y after "unit_".
   */
  public static final int unit_gong = 0x7f0a043b;
  public static final int unit_mode = 0x7f0a043c;
  public static final int unit_ying = 0x7f0a043d;
  public static final int unlabeled = 0x7f0a043e;
  public static final int up = 0x7f0a043f;
  public static final int update = 0x7f0a0440;
  public static final int useLogo = 0x7f0a0441;
  public static final int user_agreement_text = 0x7f0a0442;
  public static final int user_delete_text1 = 0x7f0a0443;
  public static final int user_delete_text2 = 0x7f0a0444;
  public static final int user_get_code = 0x7f0a0445;
  public static final int user_id_et = 0x7f0a0446;
  public static final int user_login_btn = 0x7f0a0447;
  public static final int user_login_forget = 0x7f0a0448;
  public static final int user_login_msg = 0x7f0a0449;
  public static final int user_login_register = 0x7f0a044a;
  public static final int user_password_et = 0x7f0a044b;
  /**
   * value (0x044c) precedes value_0 and value_1 (0x044d, 0x044e). Here the _0 entry is exactly the
   * base value plus one.
   */
  public static final int value = 0x7f0a044c;
  public static final int value_0 = 0x7f0a044d;
  public static final int value_1 = 0x7f0a044e;
  /**
   * video at 0x044f, decimal 2131362895, opens the longest run of names sharing a prefix. The
   * video_ entries reach video_zoom_sub at 0x04b5, 103 constants counting video itself.
   */
  public static final int video = 0x7f0a044f;
  public static final int video_back = 0x7f0a0450;
  public static final int video_background_ctrl = 0x7f0a0451;
  public static final int video_bg = 0x7f0a0452;
  public static final int video_body = 0x7f0a0453;
  public static final int video_cali = 0x7f0a0454;
  public static final int video_camera_switch = 0x7f0a0455;
  public static final int video_center = 0x7f0a0456;
  public static final int video_con_time = 0x7f0a0457;
  public static final int video_count_down = 0x7f0a0458;
  public static final int video_drawline = 0x7f0a0459;
  public static final int video_exit_hf = 0x7f0a045a;
  public static final int video_exit_pastime = 0x7f0a045b;
  public static final int video_file = 0x7f0a045c;
  public static final int video_files_music = 0x7f0a045d;
  public static final int video_filter = 0x7f0a045e;
  public static final int video_filter_hf = 0x7f0a045f;
  public static final int video_fix = 0x7f0a0460;
  public static final int video_fix_switch = 0x7f0a0461;
  public static final int video_fly = 0x7f0a0462;
  public static final int video_folder = 0x7f0a0463;
  public static final int video_folder_hf = 0x7f0a0464;
  public static final int video_func_ll = 0x7f0a0465;
  public static final int video_func_ll_lelt = 0x7f0a0466;
  public static final int video_function = 0x7f0a0467;
  public static final int video_function_left_hf = 0x7f0a0468;
  public static final int video_function_menu_hf = 0x7f0a0469;
  public static final int video_function_right_hf = 0x7f0a046a;
  public static final int video_gesture = 0x7f0a046b;
  public static final int video_gps_flight_mode = 0x7f0a046c;
  public static final int video_gps_map = 0x7f0a046d;
  public static final int video_gps_map_set = 0x7f0a046e;
  public static final int video_gps_mode = 0x7f0a046f;
  public static final int video_gps_mode_ll = 0x7f0a0470;
  public static final int video_gps_state = 0x7f0a0471;
  public static final int video_headness_hf = 0x7f0a0472;
  public static final int video_icon_music = 0x7f0a0473;
  public static final int video_layout_zoom = 0x7f0a0474;
  public static final int video_lock = 0x7f0a0475;
  public static final int video_map_cancel = 0x7f0a0476;
  public static final int video_map_clear = 0x7f0a0477;
  public static final int video_map_fine = 0x7f0a0478;
  public static final int video_map_fine_ll = 0x7f0a0479;
  public static final int video_map_mode = 0x7f0a047a;
  public static final int video_map_mode_rg = 0x7f0a047b;
  public static final int video_map_upload = 0x7f0a047c;
  public static final int video_menu = 0x7f0a047d;
  public static final int video_menu_drc = 0x7f0a047e;
  /**
   * video_mode (0x047f) is followed directly by video_mode_0 to video_mode_2 (0x0480 to 0x0482),
   * and then by video_motion (0x0483). After "video_mo", 'd' sorts before 't'.
   */
  public static final int video_mode = 0x7f0a047f;
  public static final int video_mode_0 = 0x7f0a0480;
  public static final int video_mode_1 = 0x7f0a0481;
  public static final int video_mode_2 = 0x7f0a0482;
  public static final int video_motion = 0x7f0a0483;
  public static final int video_motion_hf = 0x7f0a0484;
  public static final int video_music_mode = 0x7f0a0485;
  public static final int video_music_return = 0x7f0a0486;
  public static final int video_music_rotation = 0x7f0a0487;
  public static final int video_palm_follow = 0x7f0a0488;
  public static final int video_pano = 0x7f0a0489;
  public static final int video_pano_photo = 0x7f0a048a;
  public static final int video_pano_text = 0x7f0a048b;
  public static final int video_pastime = 0x7f0a048c;
  public static final int video_phonemap_fine = 0x7f0a048d;
  public static final int video_photo_hf = 0x7f0a048e;
  public static final int video_plane_low_bat = 0x7f0a048f;
  public static final int video_planemap_fine = 0x7f0a0490;
  public static final int video_player_media = 0x7f0a0491;
  public static final int video_playerview = 0x7f0a0492;
  public static final int video_portarit_hf = 0x7f0a0493;
  public static final int video_portrait = 0x7f0a0494;
  public static final int video_portrait_0 = 0x7f0a0495;
  public static final int video_portrait_1 = 0x7f0a0496;
  public static final int video_qiang = 0x7f0a0497;
  public static final int video_rev_hf = 0x7f0a0498;
  public static final int video_rocker = 0x7f0a0499;
  public static final int video_rocker_music = 0x7f0a049a;
  public static final int video_rocker_off = 0x7f0a049b;
  public static final int video_roll = 0x7f0a049c;
  public static final int video_roll_hf = 0x7f0a049d;
  public static final int video_rotate = 0x7f0a049e;
  public static final int video_rth = 0x7f0a049f;
  public static final int video_select_music = 0x7f0a04a0;
  public static final int video_setting = 0x7f0a04a1;
  public static final int video_speed_hf = 0x7f0a04a2;
  public static final int video_stop = 0x7f0a04a3;
  public static final int video_switch_camera_hf = 0x7f0a04a4;
  public static final int video_take_photo = 0x7f0a04a5;
  public static final int video_take_video = 0x7f0a04a6;
  public static final int video_takeoff = 0x7f0a04a7;
  public static final int video_takephoto = 0x7f0a04a8;
  public static final int video_takevideo = 0x7f0a04a9;
  public static final int video_title = 0x7f0a04aa;
  public static final int video_tool_rlPlayProg = 0x7f0a04ab;
  public static final int video_video_hf = 0x7f0a04ac;
  public static final int video_view = 0x7f0a04ad;
  public static final int video_view_small = 0x7f0a04ae;
  public static final int video_vr = 0x7f0a04af;
  public static final int video_vr_hf = 0x7f0a04b0;
  public static final int video_yuntai = 0x7f0a04b1;
  public static final int video_yuntai_close = 0x7f0a04b2;
  public static final int video_yuntai_ll = 0x7f0a04b3;
  /**
   * video_zoom_add (0x04b4) and video_zoom_sub (0x04b5) close the video_ run.
   * view_brightness_seek_progress follows at 0x04b6 because "vie" sorts after "vid".
   */
  public static final int video_zoom_add = 0x7f0a04b4;
  public static final int video_zoom_sub = 0x7f0a04b5;
  /**
   * The view_ names run from 0x04b6 to 0x04c1. viewpager_setting and viewpager_setting_tab come
   * next at 0x04c2 and 0x04c3, because after "view" the underscore sorts before 'p'.
   */
  public static final int view_brightness_seek_progress = 0x7f0a04b6;
  public static final int view_debug_view = 0x7f0a04b7;
  public static final int view_empty = 0x7f0a04b8;
  public static final int view_line = 0x7f0a04b9;
  public static final int view_music_progress = 0x7f0a04ba;
  public static final int view_offset_helper = 0x7f0a04bb;
  public static final int view_save = 0x7f0a04bc;
  public static final int view_setting_view = 0x7f0a04bd;
  public static final int view_video_fast_backward = 0x7f0a04be;
  public static final int view_video_fast_forward = 0x7f0a04bf;
  public static final int view_video_tv = 0x7f0a04c0;
  public static final int view_volume_seek_progress = 0x7f0a04c1;
  public static final int viewpager_setting = 0x7f0a04c2;
  public static final int viewpager_setting_tab = 0x7f0a04c3;
  public static final int visible = 0x7f0a04c4;
  public static final int voice_control = 0x7f0a04c5;
  /**
   * voice_mode at 0x04c6 is followed by voice_mode_0 to voice_mode_3 at 0x04c7 to 0x04ca, another
   * run where the base plus one gives the _0 entry.
   */
  public static final int voice_mode = 0x7f0a04c6;
  public static final int voice_mode_0 = 0x7f0a04c7;
  public static final int voice_mode_1 = 0x7f0a04c8;
  public static final int voice_mode_2 = 0x7f0a04c9;
  public static final int voice_mode_3 = 0x7f0a04ca;
  public static final int waitting = 0x7f0a04cb;
  public static final int waypoint_heigt = 0x7f0a04cc;
  public static final int waypoint_layout = 0x7f0a04cd;
  public static final int waypoint_speed = 0x7f0a04ce;
  public static final int waypoint_time = 0x7f0a04cf;
  public static final int website_back = 0x7f0a04d0;
  public static final int website_back_button = 0x7f0a04d1;
  public static final int website_forward_button = 0x7f0a04d2;
  public static final int website_reload_button = 0x7f0a04d3;
  public static final int website_test_button = 0x7f0a04d4;
  public static final int website_title = 0x7f0a04d5;
  public static final int website_toolbar = 0x7f0a04d6;
  public static final int website_webview = 0x7f0a04d7;
  public static final int welcome_tv_view = 0x7f0a04d8;
  public static final int welcome_view = 0x7f0a04d9;
  public static final int wide = 0x7f0a04da;
  /**
   * wifi_channel_2_4 (0x04db) precedes wifi_channel_5 (0x04dc) because the first characters that
   * differ are '2' and '5'. The rest of "_2_4" plays no part.
   */
  public static final int wifi_channel_2_4 = 0x7f0a04db;
  public static final int wifi_channel_5 = 0x7f0a04dc;
  public static final int wifi_msg_pwd_layout = 0x7f0a04dd;
  public static final int wifi_msg_ssid_layout = 0x7f0a04de;
  public static final int wifi_msg_tip = 0x7f0a04df;
  public static final int wifi_pwd_layout = 0x7f0a04e0;
  public static final int wifi_ssid_prefix_tv = 0x7f0a04e1;
  public static final int withText = 0x7f0a04e2;
  public static final int work_layout = 0x7f0a04e3;
  /**
   * wrap (0x04e4) and wrap_content (0x04e5) form a prefix pair. yaw_text and zh_r_rbtn follow as
   * the last two entries.
   */
  public static final int wrap = 0x7f0a04e4;
  public static final int wrap_content = 0x7f0a04e5;
  public static final int yaw_text = 0x7f0a04e6;
  /**
   * zh_r_rbtn holds the highest index, 0x04e7 or 1255, with the value 2131363047. ALT sits at
   * index 0 and 1256 constants are listed, so the count matches the index span exactly.
   */
  public static final int zh_r_rbtn = 0x7f0a04e7;

  /**
   * The private constructor blocks instantiation from outside. With the class also final, the
   * constants are read only statically, as R$id.ALT and so on.
   */
  private R$id() {}
}
