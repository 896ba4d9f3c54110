/*
 * Maps each mipmap image name to the integer id the Android resource system uses to find that
 * image at run time. Every value follows the 0xPPTTEEEE layout: package byte 0x7f, type byte 0x0e
 * for every entry here, and a 16-bit entry index. The index counts up from 0x0000 in the listed
 * order, which is character order of the names. Each field is a compile-time constant with no
 * state behind it, so nothing here depends on call order. The numbers must agree with the resource
 * table built into the app; a value that drifts from it makes a lookup find another image or none.
 */
package com.ixdafen;

/**
 * The class is final and its only constructor is private, so it works purely as a namespace of
 * static ids.
 */
public final class R$mipmap {
  /**
   * Because these are static final int fields set from literals, javac copies each value into
   * every class that reads it. Changing a number here without recompiling those readers leaves
   * them holding the old one. arrow_bottom is index 0x0000, the first entry of type 0x0e, so its
   * full id equals 0x7f0e0000 plus zero.
   */
  public static final int arrow_bottom=0x7f0e0000;

  public static final int arrow_top=0x7f0e0001;

  public static final int back_left=0x7f0e0002;

  public static final int back_left_web=0x7f0e0003;

  public static final int back_m_btn=0x7f0e0004;

  public static final int back_right=0x7f0e0005;

  public static final int back_right_web=0x7f0e0006;

  /**
   * Indices run with no gaps, so the constant at position n in this list is 0x7f0e0000 plus n. For
   * example, back_right_web is 0x0006 and bat_gray_4 is 0x0007. If the table is renumbered, every
   * later constant has to move with it.
   */
  public static final int bat_gray_4=0x7f0e0007;

  public static final int bat_green_2=0x7f0e0008;

  public static final int bat_green_3=0x7f0e0009;

  public static final int bat_green_4=0x7f0e000a;

  public static final int bat_red_1=0x7f0e000b;

  public static final int bg_background_4drc=0x7f0e000c;

  public static final int bg_background_ctrl_0=0x7f0e000d;

  public static final int bg_background_ctrl_1=0x7f0e000e;

  public static final int bg_background_ctrl_2=0x7f0e000f;

  public static final int bg_background_ctrl_3=0x7f0e0010;

  public static final int bg_background_ctrl_csj=0x7f0e0011;

  public static final int bg_background_ctrl_xil=0x7f0e0012;

  public static final int bg_body=0x7f0e0013;

  public static final int bg_body_feeling1=0x7f0e0014;

  public static final int bg_bottom=0x7f0e0015;

  public static final int bg_calibration=0x7f0e0016;

  public static final int bg_change_pwd=0x7f0e0017;

  public static final int bg_checked=0x7f0e0018;

  public static final int bg_city=0x7f0e0019;

  public static final int bg_debug=0x7f0e001a;

  public static final int bg_declare=0x7f0e001b;

  public static final int bg_download=0x7f0e001c;

  public static final int bg_edit_user=0x7f0e001d;

  public static final int bg_email=0x7f0e001e;

  public static final int bg_eptz=0x7f0e001f;

  public static final int bg_feedback=0x7f0e0020;

  public static final int bg_filter_select=0x7f0e0021;

  public static final int bg_flash=0x7f0e0022;

  public static final int bg_flight_record=0x7f0e0023;

  public static final int bg_forum=0x7f0e0024;

  public static final int bg_gps_mode=0x7f0e0025;

  public static final int bg_help_img1=0x7f0e0026;

  public static final int bg_help_img2=0x7f0e0027;

  public static final int bg_internet=0x7f0e0028;

  public static final int bg_log_out=0x7f0e0029;

  public static final int bg_map_mode0=0x7f0e002a;

  public static final int bg_map_mode1=0x7f0e002b;

  public static final int bg_map_mode2=0x7f0e002c;

  public static final int bg_music_cache=0x7f0e002d;

  public static final int bg_operation=0x7f0e002e;

  public static final int bg_palm=0x7f0e002f;

  public static final int bg_palm1=0x7f0e0030;

  public static final int bg_personal_center=0x7f0e0031;

  public static final int bg_phone=0x7f0e0032;

  public static final int bg_photo_cache=0x7f0e0033;

  public static final int bg_pip=0x7f0e0034;

  public static final int bg_point=0x7f0e0035;

  public static final int bg_points=0x7f0e0036;

  public static final int bg_rchelp=0x7f0e0037;

  public static final int bg_rcset=0x7f0e0038;

  public static final int bg_record_cache=0x7f0e0039;

  public static final int bg_self=0x7f0e003a;

  public static final int bg_setting=0x7f0e003b;

  public static final int bg_setting1=0x7f0e003c;

  public static final int bg_shopping=0x7f0e003d;

  public static final int bg_sound=0x7f0e003e;

  public static final int bg_sound_pre=0x7f0e003f;

  public static final int bg_style1=0x7f0e0040;

  public static final int bg_style2=0x7f0e0041;

  public static final int bg_style3=0x7f0e0042;

  public static final int bg_style4=0x7f0e0043;

  public static final int bg_thumbnail_default=0x7f0e0044;

  public static final int bg_top=0x7f0e0045;

  public static final int bg_top_bar=0x7f0e0046;

  public static final int bg_top_bar_trans=0x7f0e0047;

  /**
   * When names share a prefix, the shortest sorts first. bg_touxiang (0x0048) comes before
   * bg_touxiang0 through bg_touxiang5 (0x0049 to 0x004e), and those six keep their digit order
   * because each suffix is a single character.
   */
  public static final int bg_touxiang=0x7f0e0048;

  public static final int bg_touxiang0=0x7f0e0049;

  public static final int bg_touxiang1=0x7f0e004a;

  public static final int bg_touxiang2=0x7f0e004b;

  public static final int bg_touxiang3=0x7f0e004c;

  public static final int bg_touxiang4=0x7f0e004d;

  public static final int bg_touxiang5=0x7f0e004e;

  public static final int bg_version=0x7f0e004f;

  public static final int bg_video_cache=0x7f0e0050;

  public static final int bg_warning=0x7f0e0051;

  public static final int bg_weixing=0x7f0e0052;

  public static final int bg_weixing_fine=0x7f0e0053;

  public static final int bg_wifi0=0x7f0e0054;

  public static final int bg_wifi1=0x7f0e0055;

  public static final int bg_wifi2=0x7f0e0056;

  public static final int bg_wifi3=0x7f0e0057;

  public static final int bg_wifi4=0x7f0e0058;

  public static final int bg_wifi_not=0x7f0e0059;

  public static final int bg_zhuxiao=0x7f0e005a;

  /**
   * Pairs made of a base name and its _pre name, such as bizhang01 and bizhang01_pre (0x005b,
   * 0x005c), sit side by side here only because no other name sorts between them. The
   * btn_under_the entries below show a pair that is split.
   */
  public static final int bizhang01=0x7f0e005b;

  public static final int bizhang01_pre=0x7f0e005c;

  public static final int btn_access=0x7f0e005d;

  public static final int btn_ar=0x7f0e005e;

  public static final int btn_body_feeling1=0x7f0e005f;

  public static final int btn_cali_dici=0x7f0e0060;

  public static final int btn_cali_hf=0x7f0e0061;

  public static final int btn_calibra=0x7f0e0062;

  public static final int btn_comland=0x7f0e0063;

  public static final int btn_delete=0x7f0e0064;

  public static final int btn_deleteall_gps=0x7f0e0065;

  public static final int btn_download_gps=0x7f0e0066;

  public static final int btn_download_gps_pre=0x7f0e0067;

  public static final int btn_drawline=0x7f0e0068;

  public static final int btn_edit=0x7f0e0069;

  public static final int btn_exit_hf=0x7f0e006a;

  public static final int btn_files=0x7f0e006b;

  public static final int btn_files_hf=0x7f0e006c;

  public static final int btn_filter=0x7f0e006d;

  public static final int btn_find=0x7f0e006e;

  public static final int btn_fisheye_gps=0x7f0e006f;

  public static final int btn_folder=0x7f0e0070;

  public static final int btn_follow_gps=0x7f0e0071;

  public static final int btn_from_sdcard=0x7f0e0072;

  public static final int btn_gesture=0x7f0e0073;

  public static final int btn_goto_video=0x7f0e0074;

  public static final int btn_gps_circle=0x7f0e0075;

  public static final int btn_gps_fine=0x7f0e0076;

  public static final int btn_gps_follow=0x7f0e0077;

  public static final int btn_gps_waypoint=0x7f0e0078;

  public static final int btn_inverted=0x7f0e0079;

  public static final int btn_land_hf=0x7f0e007a;

  public static final int btn_left=0x7f0e007b;

  public static final int btn_left_pre=0x7f0e007c;

  public static final int btn_light=0x7f0e007d;

  public static final int btn_lock=0x7f0e007e;

  public static final int btn_map_mode=0x7f0e007f;

  public static final int btn_menu=0x7f0e0080;

  public static final int btn_menu_rx=0x7f0e0081;

  public static final int btn_motion=0x7f0e0082;

  public static final int btn_motion_hf=0x7f0e0083;

  public static final int btn_movie=0x7f0e0084;

  public static final int btn_music=0x7f0e0085;

  public static final int btn_music_hf=0x7f0e0086;

  public static final int btn_music_rotation=0x7f0e0087;

  public static final int btn_nohead=0x7f0e0088;

  public static final int btn_not_ui=0x7f0e0089;

  public static final int btn_off=0x7f0e008a;

  public static final int btn_on=0x7f0e008b;

  public static final int btn_on1=0x7f0e008c;

  public static final int btn_on1_pre=0x7f0e008d;

  public static final int btn_on2=0x7f0e008e;

  public static final int btn_on2_pre=0x7f0e008f;

  public static final int btn_pano=0x7f0e0090;

  public static final int btn_pastime=0x7f0e0091;

  public static final int btn_phone_location=0x7f0e0092;

  public static final int btn_photo_rx=0x7f0e0093;

  public static final int btn_pip=0x7f0e0094;

  public static final int btn_plam_control=0x7f0e0095;

  public static final int btn_plane_location=0x7f0e0096;

  public static final int btn_qiang=0x7f0e0097;

  public static final int btn_qiehuan=0x7f0e0098;

  public static final int btn_qiehuan_p_t=0x7f0e0099;

  public static final int btn_return=0x7f0e009a;

  public static final int btn_return_control=0x7f0e009b;

  public static final int btn_return_pre=0x7f0e009c;

  public static final int btn_returnhome=0x7f0e009d;

  public static final int btn_right=0x7f0e009e;

  public static final int btn_right_pre=0x7f0e009f;

  public static final int btn_rising=0x7f0e00a0;

  public static final int btn_rising_hf=0x7f0e00a1;

  public static final int btn_rocker=0x7f0e00a2;

  public static final int btn_roll=0x7f0e00a3;

  public static final int btn_rotate=0x7f0e00a4;

  public static final int btn_sdcard=0x7f0e00a5;

  public static final int btn_setting=0x7f0e00a6;

  public static final int btn_setting_pre=0x7f0e00a7;

  public static final int btn_share=0x7f0e00a8;

  public static final int btn_shots=0x7f0e00a9;

  public static final int btn_south_gps=0x7f0e00aa;

  public static final int btn_speed=0x7f0e00ab;

  /**
   * Names are ordered by character, not by numeric value. So btn_speed_1 (0x00ac) is followed by
   * btn_speed_100 (0x00ad), and only then by btn_speed_2 (0x00ae). Computing an id as btn_speed_1
   * + 1 therefore lands on btn_speed_100, not btn_speed_2.
   */
  public static final int btn_speed_1=0x7f0e00ac;

  public static final int btn_speed_100=0x7f0e00ad;

  public static final int btn_speed_2=0x7f0e00ae;

  public static final int btn_speed_3=0x7f0e00af;

  public static final int btn_speed_30=0x7f0e00b0;

  public static final int btn_speed_4=0x7f0e00b1;

  public static final int btn_speed_60=0x7f0e00b2;

  public static final int btn_under_the=0x7f0e00b3;

  public static final int btn_under_the1=0x7f0e00b4;

  /**
   * The digit '1' (0x31) sorts before the underscore (0x5f). That places btn_under_the1 and
   * btn_under_the1_pre (0x00b4, 0x00b5) between btn_under_the (0x00b3) and btn_under_the_pre
   * (0x00b6), which separates the plain name from its _pre partner by two entries.
   */
  public static final int btn_under_the1_pre=0x7f0e00b5;

  public static final int btn_under_the_pre=0x7f0e00b6;

  public static final int btn_unlock=0x7f0e00b7;

  public static final int btn_upload_gps=0x7f0e00b8;

  public static final int btn_video_follow=0x7f0e00b9;

  public static final int btn_video_photo=0x7f0e00ba;

  public static final int btn_video_start=0x7f0e00bb;

  public static final int btn_video_start_hf=0x7f0e00bc;

  public static final int btn_vr=0x7f0e00bd;

  public static final int btn_vr_hf=0x7f0e00be;

  public static final int btn_warning=0x7f0e00bf;

  public static final int btn_warning_pre=0x7f0e00c0;

  public static final int btn_wifi_set=0x7f0e00c1;

  public static final int btn_yun=0x7f0e00c2;

  public static final int btn_yuntai=0x7f0e00c3;

  public static final int btn_zoom=0x7f0e00c4;

  public static final int btn_zoom_add=0x7f0e00c5;

  public static final int btn_zoom_sub=0x7f0e00c6;

  public static final int com_time=0x7f0e00c7;

  public static final int com_time1=0x7f0e00c8;

  public static final int com_time2=0x7f0e00c9;

  public static final int com_time3=0x7f0e00ca;

  public static final int com_time4=0x7f0e00cb;

  public static final int dici1=0x7f0e00cc;

  public static final int dici2=0x7f0e00cd;

  public static final int dici3=0x7f0e00ce;

  public static final int dici4=0x7f0e00cf;

  public static final int direction=0x7f0e00d0;

  public static final int fb_07=0x7f0e00d1;

  public static final int fb_11=0x7f0e00d2;

  public static final int fb_13=0x7f0e00d3;

  public static final int fb_15=0x7f0e00d4;

  public static final int fb_17=0x7f0e00d5;

  public static final int fb_23=0x7f0e00d6;

  public static final int friend_blue_icon=0x7f0e00d7;

  public static final int friend_gary_icon=0x7f0e00d8;

  /**
   * Each id here is a constant expression and each index appears once, so no two fields in this
   * class share a value. Java source can use these fields as case labels in a switch over an id,
   * which it could not do if the fields were not final.
   */
  public static final int ic_add_dev=0x7f0e00d9;

  public static final int ic_ap_search_mode=0x7f0e00da;

  public static final int ic_ap_search_mode_gray=0x7f0e00db;

  public static final int ic_bofang=0x7f0e00dc;

  public static final int ic_brightness=0x7f0e00dd;

  public static final int ic_btn_pause=0x7f0e00de;

  public static final int ic_btn_pause_pressed=0x7f0e00df;

  public static final int ic_btn_play=0x7f0e00e0;

  public static final int ic_btn_play_pressed=0x7f0e00e1;

  public static final int ic_calendar=0x7f0e00e2;

  public static final int ic_cancel_x=0x7f0e00e3;

  public static final int ic_cancle_et_x=0x7f0e00e4;

  public static final int ic_check_round_blue=0x7f0e00e5;

  public static final int ic_check_round_trans=0x7f0e00e6;

  public static final int ic_circle=0x7f0e00e7;

  public static final int ic_close_black=0x7f0e00e8;

  public static final int ic_complete=0x7f0e00e9;

  public static final int ic_connect_device=0x7f0e00ea;

  public static final int ic_create_dir=0x7f0e00eb;

  public static final int ic_create_dir_press=0x7f0e00ec;

  public static final int ic_cut_mov=0x7f0e00ed;

  public static final int ic_cuting_mov=0x7f0e00ee;

  public static final int ic_cyc_save=0x7f0e00ef;

  public static final int ic_cyc_save_selected=0x7f0e00f0;

  public static final int ic_default_picture=0x7f0e00f1;

  public static final int ic_delete=0x7f0e00f2;

  public static final int ic_delete_selected=0x7f0e00f3;

  public static final int ic_delete_unselected=0x7f0e00f4;

  public static final int ic_device=0x7f0e00f5;

  public static final int ic_device_selected=0x7f0e00f6;

  public static final int ic_device_unselected=0x7f0e00f7;

  public static final int ic_done_black=0x7f0e00f8;

  public static final int ic_down=0x7f0e00f9;

  public static final int ic_download=0x7f0e00fa;

  public static final int ic_edit_white=0x7f0e00fb;

  public static final int ic_empty_view=0x7f0e00fc;

  public static final int ic_fanhui=0x7f0e00fd;

  public static final int ic_fast_backward=0x7f0e00fe;

  public static final int ic_fast_forward=0x7f0e00ff;

  /**
   * ic_fast_forward sits at 0x00ff and ic_fast_forward_1 at 0x0100. The carry into the upper byte
   * of the 16-bit index does not touch the type byte. Character ordering then gives _16 at 0x0101,
   * _2 at 0x0102, _32, _4, _64, and _8 at 0x0106. Stepping through these speeds in numeric order
   * therefore needs the ids listed explicitly rather than added to a base.
   */
  public static final int ic_fast_forward_1=0x7f0e0100;

  public static final int ic_fast_forward_16=0x7f0e0101;

  public static final int ic_fast_forward_2=0x7f0e0102;

  public static final int ic_fast_forward_32=0x7f0e0103;

  public static final int ic_fast_forward_4=0x7f0e0104;

  public static final int ic_fast_forward_64=0x7f0e0105;

  public static final int ic_fast_forward_8=0x7f0e0106;

  public static final int ic_file_icon=0x7f0e0107;

  public static final int ic_folder=0x7f0e0108;

  public static final int ic_format=0x7f0e0109;

  public static final int ic_fullscreen=0x7f0e010a;

  public static final int ic_fullscreen_selected=0x7f0e010b;

  public static final int ic_gallery=0x7f0e010c;

  public static final int ic_gallery_gary=0x7f0e010d;

  public static final int ic_gallery_selected=0x7f0e010e;

  public static final int ic_gallery_unselected=0x7f0e010f;

  public static final int ic_gary_dot=0x7f0e0110;

  public static final int ic_gary_dots=0x7f0e0111;

  public static final int ic_hide_pwd=0x7f0e0112;

  public static final int ic_history_list=0x7f0e0113;

  public static final int ic_hor_photo=0x7f0e0114;

  public static final int ic_hor_photo_selected=0x7f0e0115;

  public static final int ic_hor_video=0x7f0e0116;

  public static final int ic_hor_video_selected=0x7f0e0117;

  public static final int ic_hor_voice=0x7f0e0118;

  public static final int ic_hor_voice_selected=0x7f0e0119;

  /**
   * The value carries nothing about file, size or density. Only the name ties a constant to its
   * image, and the platform resolves which variant to load at lookup time from the device
   * configuration.
   */
  public static final int ic_launcher=0x7f0e011a;

  public static final int ic_launcher_round=0x7f0e011b;

  public static final int ic_left_arrow_in=0x7f0e011c;

  public static final int ic_lock=0x7f0e011d;

  public static final int ic_lock_selected=0x7f0e011e;

  public static final int ic_logo=0x7f0e011f;

  public static final int ic_me_selected=0x7f0e0120;

  public static final int ic_me_unselected=0x7f0e0121;

  public static final int ic_microphone=0x7f0e0122;

  public static final int ic_microphone_selected=0x7f0e0123;

  public static final int ic_more_vision_obstacle=0x7f0e0124;

  public static final int ic_no_fullscreen=0x7f0e0125;

  public static final int ic_password=0x7f0e0126;

  public static final int ic_phone=0x7f0e0127;

  public static final int ic_photo=0x7f0e0128;

  public static final int ic_photo_selected=0x7f0e0129;

  /**
   * The type byte is part of every value, so an id from this class never equals one from R$raw
   * (0x0f) or R$xml (0x13), even when the entry index matches. For example, arrow_bottom is
   * 0x7f0e0000 while the first raw entry is 0x7f0f0000.
   */
  public static final int ic_playback_pause=0x7f0e012a;

  public static final int ic_playback_play=0x7f0e012b;

  public static final int ic_player=0x7f0e012c;

  public static final int ic_projection=0x7f0e012d;

  public static final int ic_projection_flag=0x7f0e012e;

  public static final int ic_projection_selected=0x7f0e012f;

  public static final int ic_pull_refresh=0x7f0e0130;

  public static final int ic_record=0x7f0e0131;

  public static final int ic_record_selected=0x7f0e0132;

  public static final int ic_red_dot=0x7f0e0133;

  public static final int ic_refresh=0x7f0e0134;

  public static final int ic_refresh_green=0x7f0e0135;

  public static final int ic_resolution_fhd=0x7f0e0136;

  public static final int ic_resolution_fhd_selected=0x7f0e0137;

  public static final int ic_resolution_hd=0x7f0e0138;

  public static final int ic_resolution_hd_selected=0x7f0e0139;

  public static final int ic_resolution_sd=0x7f0e013a;

  public static final int ic_resolution_sd_selected=0x7f0e013b;

  public static final int ic_return=0x7f0e013c;

  public static final int ic_return_press=0x7f0e013d;

  public static final int ic_right_arrow=0x7f0e013e;

  public static final int ic_right_arrow_out=0x7f0e013f;

  public static final int ic_seek_bar_progress_thumb=0x7f0e0140;

  public static final int ic_selected=0x7f0e0141;

  public static final int ic_server_cloud=0x7f0e0142;

  public static final int ic_share=0x7f0e0143;

  public static final int ic_show_pwd=0x7f0e0144;

  public static final int ic_show_pwd_unselected=0x7f0e0145;

  public static final int ic_small_camera=0x7f0e0146;

  public static final int ic_sta_search_mode=0x7f0e0147;

  public static final int ic_sta_search_mode_gray=0x7f0e0148;

  public static final int ic_start_point=0x7f0e0149;

  public static final int ic_stop_fast=0x7f0e014a;

  public static final int ic_stop_fast_pressed=0x7f0e014b;

  public static final int ic_switch_camera=0x7f0e014c;

  public static final int ic_switch_camera_white=0x7f0e014d;

  public static final int ic_take_photo=0x7f0e014e;

  public static final int ic_trash_gary=0x7f0e014f;

  public static final int ic_trash_white=0x7f0e0150;

  public static final int ic_uncheck_round=0x7f0e0151;

  public static final int ic_uncheck_round_blue=0x7f0e0152;

  public static final int ic_unlock=0x7f0e0153;

  public static final int ic_unlock_selected=0x7f0e0154;

  public static final int ic_up=0x7f0e0155;

  public static final int ic_video_more=0x7f0e0156;

  public static final int ic_volume_down=0x7f0e0157;

  public static final int ic_volume_plus=0x7f0e0158;

  public static final int ic_volume_white=0x7f0e0159;

  public static final int ic_white_dots=0x7f0e015a;

  public static final int icon_end=0x7f0e015b;

  public static final int icon_gcoding=0x7f0e015c;

  public static final int icon_geo=0x7f0e015d;

  public static final int icon_point=0x7f0e015e;

  public static final int icon_start=0x7f0e015f;

  public static final int id_load_b=0x7f0e0160;

  public static final int id_load_clone_b=0x7f0e0161;

  /**
   * The en and zh help images are separate names, so each has its own id (0x0162 to 0x0165) rather
   * than one id resolved per locale. Whoever reads these constants has to pick between them.
   */
  public static final int img_help_en_1=0x7f0e0162;

  public static final int img_help_en_2=0x7f0e0163;

  public static final int img_help_zh_1=0x7f0e0164;

  public static final int img_help_zh_2=0x7f0e0165;

  public static final int lidl_help0=0x7f0e0166;

  public static final int lidl_help1=0x7f0e0167;

  public static final int logo=0x7f0e0168;

  public static final int logo_rc=0x7f0e0169;

  /**
   * The music names start at 10, so music_10 through music_13 take 0x016a to 0x016d. Deriving one
   * as 0x7f0e016a + (n - 10) gives music_12 = 0x7f0e016c. That works only while no other name
   * sorts inside this run, and music_select already follows at 0x016e.
   */
  public static final int music_10=0x7f0e016a;

  public static final int music_11=0x7f0e016b;

  public static final int music_12=0x7f0e016c;

  public static final int music_13=0x7f0e016d;

  public static final int music_select=0x7f0e016e;

  public static final int mv_add_pre=0x7f0e016f;

  public static final int name=0x7f0e0170;

  public static final int picture_qulity_selected=0x7f0e0171;

  public static final int picture_qulity_unselected=0x7f0e0172;

  public static final int plane_path=0x7f0e0173;

  public static final int rocker_btn=0x7f0e0174;

  public static final int rocker_btn_1=0x7f0e0175;

  public static final int rocker_h_bg=0x7f0e0176;

  public static final int rocker_v_bg=0x7f0e0177;

  public static final int rocker_wheel=0x7f0e0178;

  public static final int rocker_wheel_y=0x7f0e0179;

  public static final int trim_button=0x7f0e017a;

  public static final int trim_down=0x7f0e017b;

  public static final int trim_hline=0x7f0e017c;

  public static final int trim_left=0x7f0e017d;

  public static final int trim_right=0x7f0e017e;

  public static final int trim_up=0x7f0e017f;

  public static final int trim_vline=0x7f0e0180;

  /**
   * xil_logo is the last entry at index 0x0181, which is 385, so this type holds 386 ids and the
   * next free index is 0x0182.
   */
  public static final int xil_logo=0x7f0e0181;

  /**
   * The private constructor stops instantiation, even from other classes in the package. Every
   * member is static, so an instance would carry nothing.
   */
  private R$mipmap() {}
}
