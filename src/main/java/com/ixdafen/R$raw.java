/*
 * Maps each raw resource name to its Android resource id, using the same 0xPPTTEEEE layout with
 * type byte 0x0f for every entry here. The 85 constants run from index 0x0000 to 0x0054 in
 * character order of their names. An id of this type is what Resources.openRawResource takes to
 * stream a file's bytes as stored. As compile-time constants, they hold no state and need no call
 * order.
 */
package com.ixdafen;

public final class R$raw {
  /**
   * A leading underscore (0x5f) sorts before any lowercase letter. That is why the six
   * underscore-prefixed names take indices 0x0000 through 0x0005 and app_desc follows at 0x0006.
   */
  public static final int _face1=0x7f0f0000;

  public static final int _face2=0x7f0f0001;

  public static final int _haarcascade_frontalface=0x7f0f0002;

  public static final int _palm=0x7f0f0003;

  public static final int _vandhandobjs=0x7f0f0004;

  public static final int _vandhandobjs2=0x7f0f0005;

  public static final int app_desc=0x7f0f0006;

  public static final int ball_fs=0x7f0f0007;

  public static final int ball_vs=0x7f0f0008;

  public static final int button46=0x7f0f0009;

  public static final int button_gps=0x7f0f000a;

  public static final int camera_click=0x7f0f000b;

  /**
   * The chinese_, chinese_yy_ and en_ groups each hold the same eleven suffixes: 0x000c to 0x0016,
   * 0x0017 to 0x0021, and 0x0028 to 0x0032. Other names sort between the last two groups. So the
   * step between matching entries is 11 from chinese_ to chinese_yy_ but 17 from chinese_yy_ to
   * en_, and switching language cannot add one fixed step.
   */
  public static final int chinese_get_start_into_gps=0x7f0f000c;

  public static final int chinese_land=0x7f0f000d;

  public static final int chinese_low_power_warn_ai=0x7f0f000e;

  public static final int chinese_low_power_warn_serious=0x7f0f000f;

  public static final int chinese_master_i_will_fly=0x7f0f0010;

  public static final int chinese_max_distance_notify=0x7f0f0011;

  public static final int chinese_return_cancel=0x7f0f0012;

  public static final int chinese_return_start=0x7f0f0013;

  public static final int chinese_sight_location_system_open=0x7f0f0014;

  public static final int chinese_unlock=0x7f0f0015;

  public static final int chinese_will_be_landing=0x7f0f0016;

  public static final int chinese_yy_get_start_into_gps=0x7f0f0017;

  public static final int chinese_yy_land=0x7f0f0018;

  public static final int chinese_yy_low_power_warn_ai=0x7f0f0019;

  public static final int chinese_yy_low_power_warn_serious=0x7f0f001a;

  public static final int chinese_yy_master_i_will_fly=0x7f0f001b;

  public static final int chinese_yy_max_distance_notify=0x7f0f001c;

  public static final int chinese_yy_return_cancel=0x7f0f001d;

  public static final int chinese_yy_return_start=0x7f0f001e;

  public static final int chinese_yy_sight_location_system_open=0x7f0f001f;

  public static final int chinese_yy_unlock=0x7f0f0020;

  public static final int chinese_yy_will_be_landing=0x7f0f0021;

  public static final int copter_lock=0x7f0f0022;

  public static final int cube_one_fs=0x7f0f0023;

  public static final int cube_one_vs=0x7f0f0024;

  public static final int effects_leaf=0x7f0f0025;

  public static final int effects_rain=0x7f0f0026;

  public static final int effects_snow=0x7f0f0027;

  public static final int en_get_start_into_gps=0x7f0f0028;

  public static final int en_land=0x7f0f0029;

  public static final int en_low_power_warn_ai=0x7f0f002a;

  public static final int en_low_power_warn_serious=0x7f0f002b;

  public static final int en_master_i_will_fly=0x7f0f002c;

  public static final int en_max_distance_notify=0x7f0f002d;

  public static final int en_return_cancel=0x7f0f002e;

  public static final int en_return_start=0x7f0f002f;

  public static final int en_sight_location_system_open=0x7f0f0030;

  public static final int en_unlock=0x7f0f0031;

  public static final int en_will_be_landing=0x7f0f0032;

  public static final int jl_ac51=0x7f0f0033;

  public static final int jl_ac5x=0x7f0f0034;

  public static final int jl_ota=0x7f0f0035;

  public static final int mid=0x7f0f0036;

  public static final int oa_warning2=0x7f0f0037;

  public static final int particle_frag=0x7f0f0038;

  public static final int particle_vert=0x7f0f0039;

  public static final int pb=0x7f0f003a;

  public static final int photo_m=0x7f0f003b;

  public static final int rts_h264=0x7f0f003c;

  public static final int rts_jpeg=0x7f0f003d;

  public static final int s15_despacito=0x7f0f003e;

  public static final int s15_haicaowu=0x7f0f003f;

  public static final int s15_handclap=0x7f0f0040;

  public static final int s20_aidegushishangji=0x7f0f0041;

  public static final int s20_faded=0x7f0f0042;

  public static final int s20_not_only_like=0x7f0f0043;

  public static final int s20_yuanzougaofei=0x7f0f0044;

  public static final int s20_zuimeideqidai=0x7f0f0045;

  public static final int s28_wanhouyusheng=0x7f0f0046;

  public static final int s30_dainiqulvxing=0x7f0f0047;

  public static final int s30_deve=0x7f0f0048;

  public static final int s30_friendships=0x7f0f0049;

  public static final int s30_kaluli=0x7f0f004a;

  public static final int s30_kongkongriye=0x7f0f004b;

  public static final int s30_time=0x7f0f004c;

  public static final int s30_zhuiguangzhe=0x7f0f004d;

  /**
   * simpe_fragment_shader (0x004e) sorts before simple_fragment_shader (0x004f) because 'e'
   * precedes 'l'. The two names differ by one letter but have distinct ids, so reading one never
   * returns the other.
   */
  public static final int simpe_fragment_shader=0x7f0f004e;

  public static final int simple_fragment_shader=0x7f0f004f;

  public static final int simple_vertex_shader=0x7f0f0050;

  public static final int sphost=0x7f0f0051;

  public static final int texture_fragment_shader=0x7f0f0052;

  public static final int texture_vertex_shader=0x7f0f0053;

  /**
   * version is the last entry, index 0x0054 or 84, which makes 85 entries in all.
   */
  public static final int version=0x7f0f0054;

  /**
   * The private constructor leaves the class as a holder of static ids only.
   */
  private R$raw() {}
}
