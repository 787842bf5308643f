/*
 * Maps each name to one fixed int through a flat set of public static final int fields, with no
 * methods and no state beyond these constants. Every value shares the upper half 0x7f08, and the
 * lower 16 bits count up by one from 0x0000 to 0x02e6, so 743 names map to 743 distinct ints with
 * no gaps. The values rise in the same order as the names when they are compared character by
 * character in ASCII: digits come first, then uppercase letters, then the underscore, then
 * lowercase letters. Each field is a constant variable in Java, so code that reads one keeps the
 * number it was built against rather than fetching it from here at run time.
 */
package com.mitara.music;

/**
 * The class is final and holds only static members, so it cannot be extended and its fields are
 * read through the class name. Any field's position in the sequence is its value minus 0x7f080000.
 * For example, year is 0x7f0802e6 - 0x7f080000 = 0x2e6 = 742, the highest index, and
 * accessibility_action_clickable_span gives 0, the lowest.
 */
public final class R$id {
    /**
     * This name takes index 0 because "accessibility_action" sorts before "accessibility_custom":
     * at the first character that differs, 'a' (97) is lower than 'c' (99). In decimal the value
     * is 127 * 16777216 + 8 * 65536 = 2131230720. The largest value here, 2131231462, is still
     * below Integer.MAX_VALUE (2147483647), so every constant in the class is positive.
     */
    public static final int accessibility_action_clickable_span = 0x7f080000;
    /**
     * The custom actions sort as text, not as numbers. _0 takes 0x01 and _1 takes 0x02, then the
     * ten two-digit names _10 through _19 fill 0x03 to 0x0c before _2 appears at 0x0d. So the
     * value for custom action N is not base + 1 + N; it has to be read from the field with that
     * exact name.
     */
    public static final int accessibility_custom_action_0 = 0x7f080001;
    public static final int accessibility_custom_action_1 = 0x7f080002;
    /**
     * _10 lands at 0x03 because "1" is a prefix of "10", so it sorts right after _1. A number
     * sharing a first digit with a shorter one always sits right behind it in this list.
     */
    public static final int accessibility_custom_action_10 = 0x7f080003;
    public static final int accessibility_custom_action_11 = 0x7f080004;
    public static final int accessibility_custom_action_12 = 0x7f080005;
    public static final int accessibility_custom_action_13 = 0x7f080006;
    public static final int accessibility_custom_action_14 = 0x7f080007;
    public static final int accessibility_custom_action_15 = 0x7f080008;
    public static final int accessibility_custom_action_16 = 0x7f080009;
    public static final int accessibility_custom_action_17 = 0x7f08000a;
    public static final int accessibility_custom_action_18 = 0x7f08000b;
    public static final int accessibility_custom_action_19 = 0x7f08000c;
    /**
     * _2 comes only after every name that starts with digit 1. The same rule places _20 to _29 at
     * 0x0e to 0x17, then _3 at 0x18 and _30 and _31 right behind it.
     */
    public static final int accessibility_custom_action_2 = 0x7f08000d;
    public static final int accessibility_custom_action_20 = 0x7f08000e;
    public static final int accessibility_custom_action_21 = 0x7f08000f;
    public static final int accessibility_custom_action_22 = 0x7f080010;
    public static final int accessibility_custom_action_23 = 0x7f080011;
    public static final int accessibility_custom_action_24 = 0x7f080012;
    public static final int accessibility_custom_action_25 = 0x7f080013;
    public static final int accessibility_custom_action_26 = 0x7f080014;
    public static final int accessibility_custom_action_27 = 0x7f080015;
    public static final int accessibility_custom_action_28 = 0x7f080016;
    public static final int accessibility_custom_action_29 = 0x7f080017;
    public static final int accessibility_custom_action_3 = 0x7f080018;
    public static final int accessibility_custom_action_30 = 0x7f080019;
    public static final int accessibility_custom_action_31 = 0x7f08001a;
    /**
     * The custom actions stop at 31, so no two-digit name starts with 4 through 9. That is why _4
     * through _9 fill 0x1b to 0x20 back to back, each one above the one before.
     */
    public static final int accessibility_custom_action_4 = 0x7f08001b;
    public static final int accessibility_custom_action_5 = 0x7f08001c;
    public static final int accessibility_custom_action_6 = 0x7f08001d;
    public static final int accessibility_custom_action_7 = 0x7f08001e;
    public static final int accessibility_custom_action_8 = 0x7f08001f;
    public static final int accessibility_custom_action_9 = 0x7f080020;
    /**
     * account_info is 0x21 = 33 because it follows exactly 33 accessibility entries: one
     * clickable-span name plus 32 custom actions numbered 0 through 31 (indices 0 to 32).
     */
    public static final int account_info = 0x7f080021;
    public static final int act_restore_layout = 0x7f080022;
    /**
     * "act_titlebar" sorts before "action_container" because the fourth character is '_' (95)
     * against 'i' (105). So the short act_ names take 0x22 and 0x23 before any action_ name.
     */
    public static final int act_titlebar = 0x7f080023;
    public static final int action_container = 0x7f080024;
    public static final int action_divider = 0x7f080025;
    public static final int action_image = 0x7f080026;
    public static final int action_text = 0x7f080027;
    /**
     * "actions" follows every "action_" name, since at the seventh character '_' (95) is lower
     * than 's' (115). That gives action_text 0x27 and actions 0x28. activity_webview_container_fl
     * then comes at 0x29 because "actio" is lower than "activ".
     */
    public static final int actions = 0x7f080028;
    public static final int activity_webview_container_fl = 0x7f080029;
    public static final int ad_banner_second_ad_fl = 0x7f08002a;
    public static final int ad_banner_second_ad_iv = 0x7f08002b;
    public static final int ad_tag_iv = 0x7f08002c;
    public static final int add_to_playlist_item = 0x7f08002d;
    public static final int add_to_queue_item = 0x7f08002e;
    public static final int album_art = 0x7f08002f;
    public static final int album_artist_name = 0x7f080030;
    public static final int album_category = 0x7f080031;
    public static final int album_company = 0x7f080032;
    public static final int album_cover = 0x7f080033;
    public static final int album_cover_zone = 0x7f080034;
    public static final int album_detail_item = 0x7f080035;
    public static final int album_grade = 0x7f080036;
    public static final int album_header_play_all = 0x7f080037;
    public static final int album_header_play_shuffle = 0x7f080038;
    public static final int album_id_tag = 0x7f080039;
    /**
     * When one name is a prefix of another, the shorter one comes first. album_image is 0x3a and
     * album_image_zone is 0x3b, and album_music_list (0x42) sits between album_list_item_track
     * (0x41) and album_name (0x43).
     */
    public static final int album_image = 0x7f08003a;
    public static final int album_image_zone = 0x7f08003b;
    public static final int album_info_zone = 0x7f08003c;
    public static final int album_language = 0x7f08003d;
    public static final int album_list_item_artist = 0x7f08003e;
    public static final int album_list_item_duration = 0x7f08003f;
    public static final int album_list_item_title = 0x7f080040;
    public static final int album_list_item_track = 0x7f080041;
    public static final int album_music_list = 0x7f080042;
    public static final int album_name = 0x7f080043;
    public static final int album_opration_zone = 0x7f080044;
    public static final int album_play = 0x7f080045;
    public static final int all_track_fragment_container = 0x7f080046;
    public static final int archive_info = 0x7f080047;
    public static final int area_info = 0x7f080048;
    public static final int arrow = 0x7f080049;
    public static final int artist_area = 0x7f08004a;
    public static final int artist_detail_item = 0x7f08004b;
    public static final int artist_info = 0x7f08004c;
    public static final int artist_music_list = 0x7f08004d;
    public static final int artist_name = 0x7f08004e;
    public static final int artist_song_list = 0x7f08004f;
    public static final int artist_style = 0x7f080050;
    public static final int artist_tag = 0x7f080051;
    /**
     * async (0x52) sits between the artist_ and audio_ groups because "as" is lower than "au".
     * Short plain names fall wherever their letters place them, not in a separate block.
     */
    public static final int async = 0x7f080052;
    public static final int audio_lrc = 0x7f080053;
    public static final int audio_player_album_art = 0x7f080054;
    public static final int audio_player_container = 0x7f080055;
    public static final int audio_player_next = 0x7f080056;
    public static final int audio_player_play = 0x7f080057;
    public static final int audio_player_prev = 0x7f080058;
    public static final int audio_player_repeat = 0x7f080059;
    public static final int audio_player_shuffle = 0x7f08005a;
    public static final int audio_player_view = 0x7f08005b;
    /**
     * background is 0x5c and background_view is 0x5d; the prefix rule again puts the bare name
     * first. Two fields with related names therefore always differ by the number of names sorted
     * between them, here 1.
     */
    public static final int background = 0x7f08005c;
    public static final int background_view = 0x7f08005d;
    public static final int banner = 0x7f08005e;
    public static final int banner_dot_group = 0x7f08005f;
    public static final int banner_view = 0x7f080060;
    public static final int base_title_tablet_container = 0x7f080061;
    public static final int blocking = 0x7f080062;
    public static final int bottom_panels_layout = 0x7f080063;
    public static final int bt_album_info = 0x7f080064;
    public static final int bt_back = 0x7f080065;
    public static final int bt_fill_album_arts = 0x7f080066;
    public static final int bt_left = 0x7f080067;
    public static final int bt_play = 0x7f080068;
    public static final int bt_right = 0x7f080069;
    public static final int bt_shuffle = 0x7f08006a;
    public static final int bt_sort_by_song_name = 0x7f08006b;
    public static final int bt_type_hot = 0x7f08006c;
    public static final int bt_type_new = 0x7f08006d;
    /**
     * The btn_ names run from btn_action 0x6e to btn_to_playinglist 0x86. The bt_ names before
     * them end at 0x6d, because "bt_" sorts below "btn" at the third character ('_' 95 against 'n'
     * 110).
     */
    public static final int btn_action = 0x7f08006e;
    public static final int btn_action_delete = 0x7f08006f;
    public static final int btn_action_download = 0x7f080070;
    public static final int btn_action_more = 0x7f080071;
    public static final int btn_action_share = 0x7f080072;
    public static final int btn_add_to_playing_queue = 0x7f080073;
    public static final int btn_add_to_playlist = 0x7f080074;
    public static final int btn_add_to_queue = 0x7f080075;
    public static final int btn_album_detail = 0x7f080076;
    public static final int btn_artist_detail = 0x7f080077;
    public static final int btn_collect = 0x7f080078;
    public static final int btn_download = 0x7f080079;
    public static final int btn_edit = 0x7f08007a;
    public static final int btn_favorate = 0x7f08007b;
    public static final int btn_match_ok = 0x7f08007c;
    public static final int btn_more = 0x7f08007d;
    public static final int btn_more_artist_album = 0x7f08007e;
    public static final int btn_remove = 0x7f08007f;
    public static final int btn_search = 0x7f080080;
    public static final int btn_search_left = 0x7f080081;
    public static final int btn_set_ringtone = 0x7f080082;
    public static final int btn_set_timer_local_resource = 0x7f080083;
    public static final int btn_set_timer_net_resource = 0x7f080084;
    public static final int btn_share = 0x7f080085;
    public static final int btn_to_playinglist = 0x7f080086;
    public static final int bullet_share_item = 0x7f080087;
    /**
     * buttonPanel, a camelCase name, sorts after bullet_share_item because "bul" is lower than
     * "but". An uppercase letter sorts below '_' and below every lowercase letter, so it places a
     * camelCase name ahead of underscore names that share its prefix.
     */
    public static final int buttonPanel = 0x7f080088;
    public static final int category_artist = 0x7f080089;
    public static final int category_collect = 0x7f08008a;
    public static final int category_name = 0x7f08008b;
    /**
     * The cb_ names run from cb_action_collect 0x8c to cb_scratch 0x96. cb_action_hifi (0x8d) and
     * cb_hifi (0x93) are separate values six apart, so the full name, not its last word, picks the
     * value.
     */
    public static final int cb_action_collect = 0x7f08008c;
    public static final int cb_action_hifi = 0x7f08008d;
    public static final int cb_action_lyrics_third_line = 0x7f08008e;
    public static final int cb_action_scratch = 0x7f08008f;
    public static final int cb_collect = 0x7f080090;
    public static final int cb_del = 0x7f080091;
    public static final int cb_favorite = 0x7f080092;
    public static final int cb_hifi = 0x7f080093;
    public static final int cb_net_prompt = 0x7f080094;
    public static final int cb_quality = 0x7f080095;
    public static final int cb_scratch = 0x7f080096;
    public static final int change_index = 0x7f080097;
    public static final int check_view = 0x7f080098;
    public static final int checked = 0x7f080099;
    public static final int chronometer = 0x7f08009a;
    public static final int circle_cover = 0x7f08009b;
    public static final int clear_btn = 0x7f08009c;
    public static final int clear_history = 0x7f08009d;
    public static final int clear_text = 0x7f08009e;
    public static final int clickRemove = 0x7f08009f;
    /**
     * cn_men, cn_team and cn_women take 0xa0, 0xa1 and 0xa2. The jk_, ou_ and qt_ sets use the
     * same three endings but appear far apart (0x121, 0x19d, 0x1bf), because their first letters
     * place them among other names.
     */
    public static final int cn_men = 0x7f0800a0;
    public static final int cn_team = 0x7f0800a1;
    public static final int cn_women = 0x7f0800a2;
    public static final int collect_album = 0x7f0800a3;
    public static final int collect_btn = 0x7f0800a4;
    public static final int collect_description = 0x7f0800a5;
    public static final int collect_image = 0x7f0800a6;
    public static final int collect_item = 0x7f0800a7;
    public static final int collect_music = 0x7f0800a8;
    public static final int collect_tag = 0x7f0800a9;
    public static final int collect_tag_all = 0x7f0800aa;
    public static final int collect_time = 0x7f0800ab;
    public static final int collection_cover = 0x7f0800ac;
    public static final int collection_name = 0x7f0800ad;
    public static final int compilation_layout = 0x7f0800ae;
    public static final int compilation_name = 0x7f0800af;
    public static final int compilation_state = 0x7f0800b0;
    public static final int compilation_tip = 0x7f0800b1;
    public static final int concern_artist = 0x7f0800b2;
    public static final int content = 0x7f0800b3;
    public static final int content_frame = 0x7f0800b4;
    public static final int control_hint = 0x7f0800b5;
    public static final int control_layout = 0x7f0800b6;
    public static final int control_zone = 0x7f0800b7;
    public static final int cover_zone = 0x7f0800b8;
    public static final int cue_image = 0x7f0800b9;
    public static final int customSetting = 0x7f0800ba;
    public static final int daily_recommend = 0x7f0800bb;
    /**
     * dataBinding is 0xbc and data_source_title is 0xbd. After "data" comes 'B' (66) against '_'
     * (95), so the camelCase name wins.
     */
    public static final int dataBinding = 0x7f0800bc;
    public static final int data_source_title = 0x7f0800bd;
    public static final int data_zone = 0x7f0800be;
    public static final int default_page = 0x7f0800bf;
    public static final int delete_item = 0x7f0800c0;
    public static final int delete_play_list = 0x7f0800c1;
    public static final int dialog_button = 0x7f0800c2;
    public static final int dialpad_recognize = 0x7f0800c3;
    public static final int dialpad_voice = 0x7f0800c4;
    public static final int disk_number = 0x7f0800c5;
    public static final int divider = 0x7f0800c6;
    public static final int divider_line = 0x7f0800c7;
    public static final int download_btn = 0x7f0800c8;
    public static final int download_in_mobile_enabled = 0x7f0800c9;
    public static final int download_item = 0x7f0800ca;
    public static final int download_quality = 0x7f0800cb;
    public static final int edit_item = 0x7f0800cc;
    public static final int edit_layout = 0x7f0800cd;
    public static final int edit_track_list = 0x7f0800ce;
    public static final int edit_zone = 0x7f0800cf;
    public static final int elvitem = 0x7f0800d0;
    public static final int empty = 0x7f0800d1;
    public static final int empty_banner_iv = 0x7f0800d2;
    public static final int empty_container = 0x7f0800d3;
    public static final int empty_layout = 0x7f0800d4;
    public static final int empty_selected_view = 0x7f0800d5;
    public static final int empty_tv = 0x7f0800d6;
    /**
     * empty_view (0xd7), empty_view_text (0xd8), emtyView (0xda, after its 0xd9 entry),
     * tab_empty_view (0x262) and empty_tv (0xd6) are all different numbers. Matching the exact
     * spelling of the field is the only way to get the intended value.
     */
    public static final int empty_view = 0x7f0800d7;
    public static final int empty_view_text = 0x7f0800d8;
    /**
     * emtyView sorts after empty_view_text because the third character is 'p' (112) against 't'
     * (116). Its own longer forms, emtyView_progress and emtyView_text, follow at 0xda and 0xdb.
     */
    public static final int emtyView = 0x7f0800d9;
    public static final int emtyView_progress = 0x7f0800da;
    public static final int emtyView_text = 0x7f0800db;
    public static final int fade_recognize = 0x7f0800dc;
    public static final int fade_recognize_bg = 0x7f0800dd;
    public static final int fade_recognize_icon = 0x7f0800de;
    public static final int fade_voice = 0x7f0800df;
    public static final int fake_view_container = 0x7f0800e0;
    public static final int favorite = 0x7f0800e1;
    public static final int first_item = 0x7f0800e2;
    public static final int first_line = 0x7f0800e3;
    public static final int first_line_view = 0x7f0800e4;
    public static final int first_view = 0x7f0800e5;
    public static final int fl_album_image = 0x7f0800e6;
    public static final int fl_album_track_container = 0x7f0800e7;
    public static final int fl_container = 0x7f0800e8;
    public static final int fl_list_tile = 0x7f0800e9;
    public static final int fl_netmusic = 0x7f0800ea;
    /**
     * fl_null_artist (0xeb) and fl_null_artist_vs (0xec) are neighbours, and so are
     * fl_null_playlist and fl_null_playlist_vs (0xed, 0xee). Each base name is one below its _vs
     * form.
     */
    public static final int fl_null_artist = 0x7f0800eb;
    public static final int fl_null_artist_vs = 0x7f0800ec;
    public static final int fl_null_playlist = 0x7f0800ed;
    public static final int fl_null_playlist_vs = 0x7f0800ee;
    public static final int fl_rank_image = 0x7f0800ef;
    public static final int flingRemove = 0x7f0800f0;
    public static final int flow_layout = 0x7f0800f1;
    public static final int forever = 0x7f0800f2;
    public static final int fragment_container = 0x7f0800f3;
    public static final int fragment_root = 0x7f0800f4;
    public static final int genre_checked = 0x7f0800f5;
    public static final int genre_edit_view = 0x7f0800f6;
    public static final int genre_list = 0x7f0800f7;
    public static final int genre_name = 0x7f0800f8;
    public static final int gridview_footer_hint_textview = 0x7f0800f9;
    public static final int gridview_footer_progressbar = 0x7f0800fa;
    public static final int gridview_image = 0x7f0800fb;
    public static final int group = 0x7f0800fc;
    public static final int group_title = 0x7f0800fd;
    public static final int guess_radio = 0x7f0800fe;
    public static final int gv_action_view = 0x7f0800ff;
    public static final int head = 0x7f080100;
    public static final int header_list = 0x7f080101;
    public static final int header_music = 0x7f080102;
    public static final int header_name = 0x7f080103;
    public static final int header_play_all = 0x7f080104;
    public static final int header_play_shuffle = 0x7f080105;
    public static final int hifi_item = 0x7f080106;
    public static final int ib_download = 0x7f080107;
    public static final int ib_lyric = 0x7f080108;
    public static final int ib_more = 0x7f080109;
    public static final int ib_search = 0x7f08010a;
    public static final int ib_share = 0x7f08010b;
    public static final int icon = 0x7f08010c;
    public static final int icon_group = 0x7f08010d;
    public static final int icon_layout = 0x7f08010e;
    public static final int image = 0x7f08010f;
    public static final int img_action_more = 0x7f080110;
    public static final int img_action_restore = 0x7f080111;
    public static final int info = 0x7f080112;
    public static final int italic = 0x7f080113;
    public static final int item_black_album = 0x7f080114;
    public static final int item_layout = 0x7f080115;
    /**
     * This name takes 0x116 by letter order alone. Its value says nothing about which group of
     * names it belongs with; only the sort position sets it.
     */
    public static final int item_touch_helper_previous_elevation = 0x7f080116;
    public static final int iv_add_or_delete = 0x7f080117;
    public static final int iv_cover = 0x7f080118;
    public static final int iv_download = 0x7f080119;
    public static final int iv_mask_albumcover = 0x7f08011a;
    public static final int iv_portrait = 0x7f08011b;
    public static final int iv_right = 0x7f08011c;
    public static final int iv_right_view = 0x7f08011d;
    public static final int iv_stylus = 0x7f08011e;
    public static final int iv_stylus_top = 0x7f08011f;
    public static final int iv_vip_logo = 0x7f080120;
    public static final int jk_men = 0x7f080121;
    public static final int jk_team = 0x7f080122;
    public static final int jk_women = 0x7f080123;
    public static final int key = 0x7f080124;
    public static final int l_alltrack_header = 0x7f080125;
    public static final int label_input_name = 0x7f080126;
    public static final int lable_info = 0x7f080127;
    public static final int layout = 0x7f080128;
    public static final int layout_action = 0x7f080129;
    public static final int layout_play_container = 0x7f08012a;
    /**
     * leftSpacer (0x12b) comes before left_btn (0x12c) and left_icon (0x12d) because 'S' (83) is
     * lower than '_' (95). rightSpacer (0x20a) and right_icon (0x20b) follow the same rule.
     */
    public static final int leftSpacer = 0x7f08012b;
    public static final int left_btn = 0x7f08012c;
    public static final int left_icon = 0x7f08012d;
    /**
     * line1, line2 and line3 take 0x12e to 0x130 in number order, because single digits sort the
     * same way as their values. The same holds for recognize_wave1 to recognize_wave5.
     */
    public static final int line1 = 0x7f08012e;
    public static final int line2 = 0x7f08012f;
    public static final int line3 = 0x7f080130;
    public static final int linerlayout = 0x7f080131;
    public static final int list = 0x7f080132;
    public static final int list_content_item = 0x7f080133;
    public static final int list_layout = 0x7f080134;
    public static final int list_mesk_filter = 0x7f080135;
    public static final int list_mesk_gradient = 0x7f080136;
    /**
     * listview (0x137) comes before listview_footer (0x138) and the other listview_ forms.
     * listview_header (0x13a) is directly followed by listview_header_shuffPlay (0x13b), since a
     * name always comes before its own extensions.
     */
    public static final int listview = 0x7f080137;
    public static final int listview_footer = 0x7f080138;
    public static final int listview_grid = 0x7f080139;
    public static final int listview_header = 0x7f08013a;
    public static final int listview_header_shuffPlay = 0x7f08013b;
    public static final int listview_header_tile_img = 0x7f08013c;
    public static final int listview_header_tile_tv = 0x7f08013d;
    public static final int listview_item_char_hint = 0x7f08013e;
    public static final int listview_item_image = 0x7f08013f;
    public static final int listview_item_line_one = 0x7f080140;
    public static final int listview_item_line_two = 0x7f080141;
    public static final int listview_linlayout = 0x7f080142;
    public static final int listview_list_group = 0x7f080143;
    public static final int ll_album_info = 0x7f080144;
    public static final int ll_bright = 0x7f080145;
    public static final int ll_controller = 0x7f080146;
    public static final int ll_left = 0x7f080147;
    public static final int ll_more_artist_album = 0x7f080148;
    public static final int ll_netalbum = 0x7f080149;
    public static final int ll_no_edit_mode = 0x7f08014a;
    public static final int ll_radio_group = 0x7f08014b;
    public static final int ll_title = 0x7f08014c;
    public static final int ll_title_archive = 0x7f08014d;
    public static final int ll_title_hot_songs = 0x7f08014e;
    public static final int ll_title_lable = 0x7f08014f;
    public static final int load_more = 0x7f080150;
    public static final int log_in = 0x7f080151;
    public static final int log_out = 0x7f080152;
    public static final int log_out_layout = 0x7f080153;
    public static final int login_cloud_title = 0x7f080154;
    public static final int login_input_layout = 0x7f080155;
    public static final int login_name = 0x7f080156;
    public static final int login_ok_btn = 0x7f080157;
    public static final int login_password = 0x7f080158;
    public static final int lrc_item_view = 0x7f080159;
    public static final int lrc_listview = 0x7f08015a;
    public static final int lyrics_third_line_item = 0x7f08015b;
    public static final int main_quickbar = 0x7f08015c;
    public static final int major_radio_item = 0x7f08015d;
    public static final int mask_image = 0x7f08015e;
    public static final int message = 0x7f08015f;
    public static final int mime_type = 0x7f080160;
    public static final int mobile_network = 0x7f080161;
    public static final int more_artist_info = 0x7f080162;
    public static final int more_btn = 0x7f080163;
    public static final int more_hot_songs = 0x7f080164;
    public static final int more_recyclerview = 0x7f080165;
    public static final int music_album_name = 0x7f080166;
    public static final int music_artist_name = 0x7f080167;
    public static final int music_content = 0x7f080168;
    public static final int music_download_view = 0x7f080169;
    public static final int music_info = 0x7f08016a;
    public static final int music_list = 0x7f08016b;
    public static final int music_list_album = 0x7f08016c;
    public static final int music_list_artist = 0x7f08016d;
    public static final int music_list_title = 0x7f08016e;
    public static final int music_pic = 0x7f08016f;
    public static final int music_pic_artist = 0x7f080170;
    public static final int music_pic_title = 0x7f080171;
    public static final int music_sub_title = 0x7f080172;
    public static final int music_tablet_center_container = 0x7f080173;
    public static final int music_tablet_right_container = 0x7f080174;
    public static final int music_time = 0x7f080175;
    public static final int music_title = 0x7f080176;
    public static final int music_title_name = 0x7f080177;
    public static final int music_total = 0x7f080178;
    public static final int my_icon = 0x7f080179;
    public static final int my_name = 0x7f08017a;
    public static final int nav_right_view = 0x7f08017b;
    public static final int needle = 0x7f08017c;
    public static final int needle_shadow = 0x7f08017d;
    public static final int needle_view = 0x7f08017e;
    public static final int net_netmusic_topsong_dl = 0x7f08017f;
    public static final int net_netmusic_topsong_name = 0x7f080180;
    public static final int net_netmusic_topsong_tv = 0x7f080181;
    public static final int netmusic_artist_img = 0x7f080182;
    public static final int netmusic_artist_text = 0x7f080183;
    public static final int netmusic_content = 0x7f080184;
    public static final int netmusic_fragment_container = 0x7f080185;
    public static final int netmusic_title = 0x7f080186;
    public static final int netnusic_scorolview = 0x7f080187;
    public static final int netsearch_preaent = 0x7f080188;
    public static final int next_btn = 0x7f080189;
    public static final int next_header = 0x7f08018a;
    public static final int no_lrc_view = 0x7f08018b;
    public static final int normal = 0x7f08018c;
    public static final int nosong_layout = 0x7f08018d;
    public static final int nosong_needle = 0x7f08018e;
    public static final int nosong_needle_shadow = 0x7f08018f;
    public static final int nosong_needle_view = 0x7f080190;
    public static final int nosong_tray = 0x7f080191;
    public static final int notification_background = 0x7f080192;
    public static final int notification_main_column = 0x7f080193;
    public static final int notification_main_column_container = 0x7f080194;
    public static final int number_picker = 0x7f080195;
    public static final int offline_music_package = 0x7f080196;
    /**
     * The on-prefixed names sort by the letter after "on": onAttachStateChangeListener 0x197,
     * onDateChanged 0x198, onDown 0x199, onLongPress 0x19a, onMove 0x19b. onDateChanged comes
     * before onDown because "Da" is lower than "Do".
     */
    public static final int onAttachStateChangeListener = 0x7f080197;
    public static final int onDateChanged = 0x7f080198;
    public static final int onDown = 0x7f080199;
    public static final int onLongPress = 0x7f08019a;
    public static final int onMove = 0x7f08019b;
    public static final int operation_zone = 0x7f08019c;
    /**
     * ou_men (0x19d) follows operation_zone (0x19c) because "op" is lower than "ou". That keeps
     * ou_team and ou_women at 0x19e and 0x19f.
     */
    public static final int ou_men = 0x7f08019d;
    public static final int ou_team = 0x7f08019e;
    public static final int ou_women = 0x7f08019f;
    public static final int panel_root = 0x7f0801a0;
    /**
     * parentPanel (0x1a1) follows panel_root (0x1a0) because the third character is 'n' (110)
     * against 'r' (114). The place_holder value (0x1a2) comes right after.
     */
    public static final int parentPanel = 0x7f0801a1;
    public static final int place_holder = 0x7f0801a2;
    /**
     * play_btn is 0x1a3 and play_button is 0x1a4, so two names that read alike still hold
     * different numbers. play_pause_btn sits at 0x1a7 after play_container and
     * play_in_mobile_enabled.
     */
    public static final int play_btn = 0x7f0801a3;
    public static final int play_button = 0x7f0801a4;
    public static final int play_container = 0x7f0801a5;
    public static final int play_in_mobile_enabled = 0x7f0801a6;
    public static final int play_pause_btn = 0x7f0801a7;
    public static final int play_pause_btn_artist = 0x7f0801a8;
    public static final int play_quality = 0x7f0801a9;
    public static final int playback_bar = 0x7f0801aa;
    public static final int playback_bar_container = 0x7f0801ab;
    public static final int playback_bar_content = 0x7f0801ac;
    public static final int playback_bar_shadow = 0x7f0801ad;
    public static final int player_axis_enabled = 0x7f0801ae;
    public static final int playing_icon = 0x7f0801af;
    public static final int playing_song = 0x7f0801b0;
    public static final int playing_song_header = 0x7f0801b1;
    public static final int playlist_header = 0x7f0801b2;
    public static final int popcorn_sound = 0x7f0801b3;
    public static final int popup_title_bar = 0x7f0801b4;
    public static final int popupwindow_menu_group = 0x7f0801b5;
    public static final int pre_button_zone = 0x7f0801b6;
    public static final int prev_btn = 0x7f0801b7;
    public static final int private_radio = 0x7f0801b8;
    public static final int progress = 0x7f0801b9;
    public static final int progress_bar_line = 0x7f0801ba;
    public static final int progress_view = 0x7f0801bb;
    public static final int progressbar = 0x7f0801bc;
    public static final int promotion_albums = 0x7f0801bd;
    public static final int publish_time = 0x7f0801be;
    public static final int qt_men = 0x7f0801bf;
    public static final int qt_team = 0x7f0801c0;
    public static final int qt_women = 0x7f0801c1;
    public static final int quality = 0x7f0801c2;
    public static final int quality_picker_item_layout = 0x7f0801c3;
    /**
     * radio1 and radio2 each have four names (the bare name plus _btn, _image and _progress),
     * while radio3 and radio4 have three each. That gives 4 + 4 + 3 + 3 = 14 values from 0x1c4 to
     * 0x1d1, so radio2_progress (0x1cb) is directly followed by radio3_btn (0x1cc).
     */
    public static final int radio1 = 0x7f0801c4;
    public static final int radio1_btn = 0x7f0801c5;
    public static final int radio1_image = 0x7f0801c6;
    public static final int radio1_progress = 0x7f0801c7;
    public static final int radio2 = 0x7f0801c8;
    public static final int radio2_btn = 0x7f0801c9;
    public static final int radio2_image = 0x7f0801ca;
    public static final int radio2_progress = 0x7f0801cb;
    public static final int radio3_btn = 0x7f0801cc;
    public static final int radio3_image = 0x7f0801cd;
    public static final int radio3_progress = 0x7f0801ce;
    public static final int radio4_btn = 0x7f0801cf;
    public static final int radio4_image = 0x7f0801d0;
    public static final int radio4_progress = 0x7f0801d1;
    public static final int radio_cover = 0x7f0801d2;
    public static final int radio_group = 0x7f0801d3;
    public static final int radio_img = 0x7f0801d4;
    public static final int radio_name = 0x7f0801d5;
    public static final int radio_progress = 0x7f0801d6;
    public static final int radio_title = 0x7f0801d7;
    public static final int random_play = 0x7f0801d8;
    public static final int rank_id_tag = 0x7f0801d9;
    public static final int rank_image = 0x7f0801da;
    public static final int rank_info_zone = 0x7f0801db;
    public static final int rank_name = 0x7f0801dc;
    public static final int rank_opration_zone = 0x7f0801dd;
    /**
     * rb_album (0x1de) and rb_albums (0x1df) differ only by the trailing s and are one apart. Code
     * that swaps one for the other gets a different int without any warning, since both are valid
     * constants.
     */
    public static final int rb_album = 0x7f0801de;
    public static final int rb_albums = 0x7f0801df;
    public static final int rb_artist = 0x7f0801e0;
    public static final int rb_bluetooth_dot = 0x7f0801e1;
    public static final int rb_controller_dot = 0x7f0801e2;
    public static final int rb_like_artists = 0x7f0801e3;
    public static final int rb_more = 0x7f0801e4;
    public static final int rb_playlist = 0x7f0801e5;
    public static final int rb_score = 0x7f0801e6;
    public static final int rb_song = 0x7f0801e7;
    public static final int rb_top50 = 0x7f0801e8;
    public static final int realtabcontent = 0x7f0801e9;
    public static final int recognize_song_result_item = 0x7f0801ea;
    public static final int recognize_song_result_layout = 0x7f0801eb;
    public static final int recognize_song_wave_layout = 0x7f0801ec;
    public static final int recognize_subtip = 0x7f0801ed;
    public static final int recognize_tip = 0x7f0801ee;
    public static final int recognize_wave1 = 0x7f0801ef;
    public static final int recognize_wave2 = 0x7f0801f0;
    public static final int recognize_wave3 = 0x7f0801f1;
    public static final int recognize_wave4 = 0x7f0801f2;
    public static final int recognize_wave5 = 0x7f0801f3;
    public static final int recommend_collection = 0x7f0801f4;
    public static final int recommend_list = 0x7f0801f5;
    public static final int recyclerview = 0x7f0801f6;
    /**
     * relativeLayout1 (0x1f7) follows recyclerview (0x1f6) because "rec" is lower than "rel". It
     * then precedes repeat_button_zone (0x1f8), where "rel" is lower than "rep".
     */
    public static final int relativeLayout1 = 0x7f0801f7;
    public static final int repeat_button_zone = 0x7f0801f8;
    public static final int restore_status_bg = 0x7f0801f9;
    public static final int result = 0x7f0801fa;
    public static final int result_bottom_music = 0x7f0801fb;
    public static final int result_header_music = 0x7f0801fc;
    public static final int result_list_view = 0x7f0801fd;
    /**
     * The revone_dialog_ names take nine values, 0x1fe to 0x206. The three buttons come first, in
     * digit order 1, 2, 3, because single digits sort below 'i', 'l', 'm', 's' and 't'.
     */
    public static final int revone_dialog_button1 = 0x7f0801fe;
    public static final int revone_dialog_button2 = 0x7f0801ff;
    public static final int revone_dialog_button3 = 0x7f080200;
    public static final int revone_dialog_icon = 0x7f080201;
    public static final int revone_dialog_layout_content = 0x7f080202;
    public static final int revone_dialog_message = 0x7f080203;
    public static final int revone_dialog_msg_input = 0x7f080204;
    public static final int revone_dialog_scrollview = 0x7f080205;
    public static final int revone_dialog_title = 0x7f080206;
    public static final int rg_display_dot = 0x7f080207;
    public static final int rg_sort_by = 0x7f080208;
    public static final int rg_tabwidget = 0x7f080209;
    public static final int rightSpacer = 0x7f08020a;
    public static final int right_icon = 0x7f08020b;
    public static final int right_side = 0x7f08020c;
    public static final int rl_add = 0x7f08020d;
    public static final int rl_download = 0x7f08020e;
    public static final int rl_download_count = 0x7f08020f;
    public static final int rl_edit_mode = 0x7f080210;
    public static final int rl_list_item_parent = 0x7f080211;
    public static final int rl_more_action = 0x7f080212;
    public static final int rl_net_album = 0x7f080213;
    public static final int rl_parent = 0x7f080214;
    public static final int rl_right = 0x7f080215;
    public static final int rl_title = 0x7f080216;
    public static final int rl_vip_end_time = 0x7f080217;
    public static final int router_layout = 0x7f080218;
    public static final int scratch_item = 0x7f080219;
    public static final int scratching_records = 0x7f08021a;
    public static final int screen_switch_btn = 0x7f08021b;
    public static final int scroll = 0x7f08021c;
    public static final int scrollview = 0x7f08021d;
    /**
     * searchZone (0x21e) comes before every search_ name, starting with search_action_btn at
     * 0x21f. tab_searchZone (0x272) likewise precedes tab_search_cancel (0x273), because 'Z' (90)
     * is below '_' (95).
     */
    public static final int searchZone = 0x7f08021e;
    public static final int search_action_btn = 0x7f08021f;
    public static final int search_cancel = 0x7f080220;
    public static final int search_history_ly = 0x7f080221;
    public static final int search_page = 0x7f080222;
    public static final int search_result_view = 0x7f080223;
    public static final int search_text = 0x7f080224;
    public static final int search_tip_layout = 0x7f080225;
    public static final int searchbar = 0x7f080226;
    public static final int searchfragment_playback_bar = 0x7f080227;
    public static final int searching_view = 0x7f080228;
    public static final int searchview = 0x7f080229;
    public static final int second_item = 0x7f08022a;
    public static final int second_line = 0x7f08022b;
    public static final int second_line_view = 0x7f08022c;
    public static final int second_view = 0x7f08022d;
    public static final int seek_bar = 0x7f08022e;
    public static final int seekbar_layout = 0x7f08022f;
    public static final int selected_icon = 0x7f080230;
    public static final int set_ringtone_item = 0x7f080231;
    public static final int set_timer_local_resource_item = 0x7f080232;
    public static final int setting_btn = 0x7f080233;
    public static final int settings_layout = 0x7f080234;
    public static final int share_item = 0x7f080235;
    public static final int smartlist_header = 0x7f080236;
    public static final int song_count = 0x7f080237;
    public static final int song_index = 0x7f080238;
    public static final int song_inext_container = 0x7f080239;
    public static final int song_info_zone = 0x7f08023a;
    public static final int song_name = 0x7f08023b;
    public static final int song_quality = 0x7f08023c;
    public static final int song_vip = 0x7f08023d;
    public static final int sound_bar = 0x7f08023e;
    public static final int source_image = 0x7f08023f;
    /**
     * The status_bar_ names fill nine values back to back, from status_bar_album_art 0x240 to
     * status_bar_track_name 0x248, because no other name sorts between "status_bar_a" and
     * "status_bar_t".
     */
    public static final int status_bar_album_art = 0x7f080240;
    public static final int status_bar_artist_name = 0x7f080241;
    public static final int status_bar_collapse = 0x7f080242;
    public static final int status_bar_collect = 0x7f080243;
    public static final int status_bar_last = 0x7f080244;
    public static final int status_bar_next = 0x7f080245;
    public static final int status_bar_play = 0x7f080246;
    public static final int status_bar_seperator = 0x7f080247;
    public static final int status_bar_track_name = 0x7f080248;
    public static final int sub_music_list = 0x7f080249;
    public static final int subscribe_collection = 0x7f08024a;
    public static final int switch_input_tab_bar = 0x7f08024b;
    public static final int switch_offline = 0x7f08024c;
    public static final int switch_song_tips = 0x7f08024d;
    public static final int switch_song_tips_line = 0x7f08024e;
    public static final int switching_songs_with_brightness_keys = 0x7f08024f;
    /**
     * The tab_ names span tab_base_title 0x250 to tab_top 0x27e, which is 0x2e + 1 = 47 values.
     * table_left comes next at 0x27f, because at the fourth character '_' (95) is lower than 'l'
     * (108).
     */
    public static final int tab_base_title = 0x7f080250;
    public static final int tab_btn_add_to_playing_queue = 0x7f080251;
    public static final int tab_btn_add_to_playlist = 0x7f080252;
    public static final int tab_btn_album_detail = 0x7f080253;
    public static final int tab_btn_artist_detail = 0x7f080254;
    public static final int tab_btn_collect = 0x7f080255;
    public static final int tab_btn_download = 0x7f080256;
    public static final int tab_btn_edit = 0x7f080257;
    public static final int tab_btn_ok = 0x7f080258;
    public static final int tab_btn_remove = 0x7f080259;
    public static final int tab_btn_share = 0x7f08025a;
    public static final int tab_btn_share_bullet = 0x7f08025b;
    public static final int tab_btn_to_playinglist = 0x7f08025c;
    public static final int tab_cb_collect = 0x7f08025d;
    public static final int tab_clear_text = 0x7f08025e;
    public static final int tab_content_list = 0x7f08025f;
    public static final int tab_data_zone = 0x7f080260;
    /**
     * The word-numbered tabs follow their spelling, not the number they name: tab_eight 0x261,
     * tab_first 0x264, tab_five 0x265, tab_four 0x267, tab_nine 0x26e, tab_second 0x277, tab_seven
     * 0x278, tab_six 0x279, tab_third 0x27b. Code must not assume the second tab's value is one
     * above the first's.
     */
    public static final int tab_eight = 0x7f080261;
    public static final int tab_empty_view = 0x7f080262;
    public static final int tab_fake_view_container = 0x7f080263;
    public static final int tab_first = 0x7f080264;
    public static final int tab_five = 0x7f080265;
    public static final int tab_fl_container = 0x7f080266;
    public static final int tab_four = 0x7f080267;
    public static final int tab_fragment_root = 0x7f080268;
    public static final int tab_gv_action_view = 0x7f080269;
    public static final int tab_input_recognize = 0x7f08026a;
    public static final int tab_input_soft = 0x7f08026b;
    public static final int tab_input_voice = 0x7f08026c;
    public static final int tab_list = 0x7f08026d;
    public static final int tab_nine = 0x7f08026e;
    public static final int tab_playing_queue_title = 0x7f08026f;
    public static final int tab_popup_window_content = 0x7f080270;
    public static final int tab_scroll = 0x7f080271;
    public static final int tab_searchZone = 0x7f080272;
    public static final int tab_search_cancel = 0x7f080273;
    public static final int tab_search_tip_layout = 0x7f080274;
    public static final int tab_search_top_title = 0x7f080275;
    public static final int tab_searchview = 0x7f080276;
    public static final int tab_second = 0x7f080277;
    public static final int tab_seven = 0x7f080278;
    public static final int tab_six = 0x7f080279;
    public static final int tab_switch = 0x7f08027a;
    public static final int tab_third = 0x7f08027b;
    public static final int tab_title_bar = 0x7f08027c;
    public static final int tab_title_container = 0x7f08027d;
    public static final int tab_top = 0x7f08027e;
    public static final int table_left = 0x7f08027f;
    public static final int table_line = 0x7f080280;
    public static final int table_right = 0x7f080281;
    public static final int tag = 0x7f080282;
    /**
     * The tag_ names sit together at 0x283 to 0x28a, after the bare name tag at 0x282. Like every
     * other field here, they are plain int constants that can be used as switch case labels, since
     * Java accepts constant variables there and all 743 values are distinct.
     */
    public static final int tag_accessibility_actions = 0x7f080283;
    public static final int tag_accessibility_clickable_spans = 0x7f080284;
    public static final int tag_accessibility_heading = 0x7f080285;
    public static final int tag_accessibility_pane_title = 0x7f080286;
    public static final int tag_screen_reader_focusable = 0x7f080287;
    public static final int tag_transition_group = 0x7f080288;
    public static final int tag_unhandled_key_event_manager = 0x7f080289;
    public static final int tag_unhandled_key_listeners = 0x7f08028a;
    /**
     * text 0x28b, text2 0x28c, textWatcher 0x28d and textwidth 0x28e show the full ordering at
     * once: the bare name first, then the digit '2' (50), then uppercase 'W' (87), then lowercase
     * 'w' (119).
     */
    public static final int text = 0x7f08028b;
    public static final int text2 = 0x7f08028c;
    public static final int textWatcher = 0x7f08028d;
    public static final int textwidth = 0x7f08028e;
    public static final int third_item = 0x7f08028f;
    public static final int third_line = 0x7f080290;
    public static final int time = 0x7f080291;
    public static final int tips_first = 0x7f080292;
    public static final int tips_layout = 0x7f080293;
    public static final int tips_second = 0x7f080294;
    public static final int title = 0x7f080295;
    public static final int title_album = 0x7f080296;
    public static final int title_archive = 0x7f080297;
    public static final int title_area = 0x7f080298;
    public static final int title_artist = 0x7f080299;
    public static final int title_artist_info = 0x7f08029a;
    public static final int title_collection = 0x7f08029b;
    public static final int title_container = 0x7f08029c;
    public static final int title_daily_recommend = 0x7f08029d;
    public static final int title_hot_songs = 0x7f08029e;
    public static final int title_lable = 0x7f08029f;
    public static final int title_more_artist_album = 0x7f0802a0;
    public static final int title_music = 0x7f0802a1;
    public static final int title_music_list = 0x7f0802a2;
    public static final int title_music_rank = 0x7f0802a3;
    public static final int title_offline = 0x7f0802a4;
    public static final int title_promotion_album = 0x7f0802a5;
    public static final int title_template = 0x7f0802a6;
    public static final int title_view = 0x7f0802a7;
    public static final int titlebar = 0x7f0802a8;
    public static final int top = 0x7f0802a9;
    public static final int top_img_center = 0x7f0802aa;
    public static final int top_img_left = 0x7f0802ab;
    public static final int top_img_right = 0x7f0802ac;
    public static final int top_layout = 0x7f0802ad;
    public static final int top_slid = 0x7f0802ae;
    /**
     * track_info_zone (0x2af), track_item, track_name and track_number take consecutive values up
     * to 0x2b2, sorted on the letters after "track_". tray follows at 0x2b3 because 'c' is lower
     * than 'y' at the fourth character.
     */
    public static final int track_info_zone = 0x7f0802af;
    public static final int track_item = 0x7f0802b0;
    public static final int track_name = 0x7f0802b1;
    public static final int track_number = 0x7f0802b2;
    public static final int tray = 0x7f0802b3;
    public static final int turntable_view = 0x7f0802b4;
    public static final int tv_add_or_delete = 0x7f0802b5;
    public static final int tv_album_name = 0x7f0802b6;
    public static final int tv_artist_name = 0x7f0802b7;
    public static final int tv_count = 0x7f0802b8;
    public static final int tv_duration = 0x7f0802b9;
    public static final int tv_empty = 0x7f0802ba;
    public static final int tv_head = 0x7f0802bb;
    public static final int tv_me = 0x7f0802bc;
    public static final int tv_name = 0x7f0802bd;
    public static final int tv_play_count = 0x7f0802be;
    public static final int tv_radio = 0x7f0802bf;
    public static final int tv_recommend_me = 0x7f0802c0;
    public static final int tv_restore_status = 0x7f0802c1;
    public static final int tv_tips = 0x7f0802c2;
    public static final int tv_title = 0x7f0802c3;
    public static final int tv_username = 0x7f0802c4;
    public static final int tv_vip_download_count = 0x7f0802c5;
    public static final int tv_vip_end_time = 0x7f0802c6;
    public static final int type = 0x7f0802c7;
    public static final int unlike_btn = 0x7f0802c8;
    public static final int upgrade_smartisan_member = 0x7f0802c9;
    public static final int upgrade_smartisan_member_view = 0x7f0802ca;
    public static final int user_name = 0x7f0802cb;
    public static final int userinfo = 0x7f0802cc;
    public static final int vertical_line = 0x7f0802cd;
    /**
     * view1 (0x2ce) comes before view_divider (0x2cf), which comes before view_divider1 (0x2d0). A
     * digit right after "view" sorts below '_', while a digit after the full "view_divider" only
     * extends that name.
     */
    public static final int view1 = 0x7f0802ce;
    public static final int view_divider = 0x7f0802cf;
    public static final int view_divider1 = 0x7f0802d0;
    public static final int vip_detail = 0x7f0802d1;
    public static final int vip_head = 0x7f0802d2;
    public static final int vip_types_listview = 0x7f0802d3;
    public static final int voice = 0x7f0802d4;
    public static final int voice_content = 0x7f0802d5;
    public static final int voice_ib = 0x7f0802d6;
    public static final int voice_mask = 0x7f0802d7;
    public static final int voice_result_layout = 0x7f0802d8;
    public static final int voice_tip = 0x7f0802d9;
    public static final int volume_limit_tips = 0x7f0802da;
    public static final int vp_song_handler = 0x7f0802db;
    public static final int vs_swither = 0x7f0802dc;
    public static final int vt_act_title = 0x7f0802dd;
    public static final int wave = 0x7f0802de;
    /**
     * web_view_container is 0x2df and webview_container is 0x2e0, apart from
     * activity_webview_container_fl at 0x29. These three similar names are three unrelated
     * numbers, so only the exact spelling picks the right one.
     */
    public static final int web_view_container = 0x7f0802df;
    public static final int webview_container = 0x7f0802e0;
    /**
     * x_list (0x2e1) comes before every other name that starts with x, because '_' (95) is below
     * any lowercase letter in the second position.
     */
    public static final int x_list = 0x7f0802e1;
    public static final int xiami_rank_list = 0x7f0802e2;
    /**
     * The xlistview_footer_ names fill 0x2e3 to 0x2e5 and sort on their last word: content,
     * hint_textview, progressbar. gridview_footer_hint_textview and gridview_footer_progressbar
     * (0xf9, 0xfa) are separate values even though their endings match.
     */
    public static final int xlistview_footer_content = 0x7f0802e3;
    public static final int xlistview_footer_hint_textview = 0x7f0802e4;
    public static final int xlistview_footer_progressbar = 0x7f0802e5;
    /**
     * year takes the last value, 0x7f0802e6 = 2131231462, because 'y' sorts above every other
     * starting letter here. Its index, 742, plus one gives the 743 constants in the class.
     */
    public static final int year = 0x7f0802e6;
}
