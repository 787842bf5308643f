/*
 * Holds the integer IDs of the app's layout resources, one public static final int per layout, for
 * code to pass to Android calls that take a layout ID, such as setContentView or
 * LayoutInflater.inflate. Each value packs three parts: the top byte 0x7f is the package, the next
 * byte 0x0a is the resource type, and the low 16 bits are the entry index. The indices run from
 * 0x0000 to 0x010f with no gaps, so the 272 fields cover entries 0 to 271. They are ordered by the
 * character codes of the names, not by any grouping of screens.
 */
package com.mitara.music;

/**
 * The class holds only constants and is final, so it cannot be subclassed to add IDs. Each field
 * is a compile-time constant, so javac copies its value into every class that reads it; a changed
 * value reaches those callers only after they are recompiled as well.
 */
public final class R$layout {
    /**
     * Entry 0 of the layout type. As a Java int, 0x7f0a0000 is 2131361792, which is positive
     * because the top byte 0x7f leaves the sign bit clear. id >>> 24 yields 0x7f, (id >>> 16) &
     * 0xff yields 0x0a, and id & 0xffff yields 0.
     */
    public static final int a_bind_xiami = 0x7f0a0000;
    public static final int a_main_act = 0x7f0a0001;
    public static final int a_max_volume = 0x7f0a0002;
    public static final int a_music_main = 0x7f0a0003;
    public static final int a_playback = 0x7f0a0004;
    /**
     * a_rights_detail (entry 5) and a_rights_detail_tablet (entry 6) are separate integers, and
     * nothing in this class maps one to the other. Code that picks the tablet layout has to name
     * the _tablet field itself. The same holds for every _tablet pair below, such as a_vip_center
     * at 7 and a_vip_center_tablet at 8.
     */
    public static final int a_rights_detail = 0x7f0a0005;
    public static final int a_rights_detail_tablet = 0x7f0a0006;
    public static final int a_vip_center = 0x7f0a0007;
    public static final int a_vip_center_tablet = 0x7f0a0008;
    /**
     * account_activity_layout follows a_vip_center_tablet as entry 9 because names compare by
     * character code and '_' (0x5F) is below 'c' (0x63). Every a_ name therefore precedes every
     * name starting with ac.
     */
    public static final int account_activity_layout = 0x7f0a0009;
    public static final int account_activity_layout_tablet = 0x7f0a000a;
    public static final int act_title = 0x7f0a000b;
    public static final int activity_restore_collects = 0x7f0a000c;
    public static final int activity_webview = 0x7f0a000d;
    public static final int ad_banner_layout = 0x7f0a000e;
    public static final int album_detail_footer = 0x7f0a000f;
    public static final int album_detail_header = 0x7f0a0010;
    public static final int album_fragment_layout = 0x7f0a0011;
    public static final int album_fragment_list_items = 0x7f0a0012;
    public static final int album_grid_view_item = 0x7f0a0013;
    public static final int album_search_item_layout = 0x7f0a0014;
    public static final int album_track_header = 0x7f0a0015;
    public static final int arc_menu = 0x7f0a0016;
    public static final int artist_detail_footer = 0x7f0a0017;
    public static final int artist_detail_header = 0x7f0a0018;
    public static final int artist_listview_items = 0x7f0a0019;
    public static final int artist_listview_items_text = 0x7f0a001a;
    public static final int artist_track_fragment_layout = 0x7f0a001b;
    public static final int artist_track_header = 0x7f0a001c;
    /**
     * audio_player is entry 0x1d, that is 1*16 + 13 = 29, and its _tablet twin on the next line is
     * 30; adjacent entries differ by exactly 1 in the full int value.
     */
    public static final int audio_player = 0x7f0a001d;
    public static final int audio_player_tablet = 0x7f0a001e;
    public static final int banner_view_layout = 0x7f0a001f;
    public static final int base_title_layout_tablet = 0x7f0a0020;
    public static final int base_title_tablet = 0x7f0a0021;
    public static final int base_title_tablet_layout = 0x7f0a0022;
    public static final int big_radio_item_layout = 0x7f0a0023;
    /**
     * category_group (36) precedes category_header_layout (37) because 'g' sorts below 'h'.
     */
    public static final int category_group = 0x7f0a0024;
    public static final int category_header_layout = 0x7f0a0025;
    public static final int collect_tag_dialog = 0x7f0a0026;
    public static final int complete_album_arts = 0x7f0a0027;
    public static final int complete_album_arts_content = 0x7f0a0028;
    public static final int custom_dialog = 0x7f0a0029;
    public static final int custom_settingbar = 0x7f0a002a;
    public static final int data_dialog_all_item = 0x7f0a002b;
    public static final int data_source_layout = 0x7f0a002c;
    public static final int detail_fragment_base = 0x7f0a002d;
    public static final int dialog_net_prompt = 0x7f0a002e;
    public static final int dir_smartlist = 0x7f0a002f;
    public static final int editor_right_icon_layout = 0x7f0a0030;
    public static final int empty_framelayout = 0x7f0a0031;
    public static final int empty_layout = 0x7f0a0032;
    /**
     * The f_ block starts here at entry 0x33 (51) and runs to 0x51 (81). fake_song_layout follows
     * at 0x52 (82) because '_' (0x5F) sorts before 'a' (0x61).
     */
    public static final int f_album_detail = 0x7f0a0033;
    public static final int f_album_info = 0x7f0a0034;
    public static final int f_album_tracks_layout = 0x7f0a0035;
    public static final int f_all_track = 0x7f0a0036;
    public static final int f_artist_detail = 0x7f0a0037;
    public static final int f_artist_info = 0x7f0a0038;
    public static final int f_artists_list = 0x7f0a0039;
    public static final int f_collect_category = 0x7f0a003a;
    public static final int f_collect_info = 0x7f0a003b;
    public static final int f_collection_detail = 0x7f0a003c;
    public static final int f_directory_list = 0x7f0a003d;
    public static final int f_followed_artist = 0x7f0a003e;
    public static final int f_genre_list = 0x7f0a003f;
    public static final int f_hot_songs = 0x7f0a0040;
    public static final int f_mine_layout = 0x7f0a0041;
    public static final int f_netmusic = 0x7f0a0042;
    public static final int f_netmusic_album_songs = 0x7f0a0043;
    public static final int f_netmusic_artist = 0x7f0a0044;
    public static final int f_netmusic_content_tablet = 0x7f0a0045;
    public static final int f_netmusic_layout = 0x7f0a0046;
    public static final int f_netmusic_main_tablet = 0x7f0a0047;
    public static final int f_nosongs = 0x7f0a0048;
    public static final int f_play_list = 0x7f0a0049;
    public static final int f_playlist_listview = 0x7f0a004a;
    public static final int f_rank_detail_layout = 0x7f0a004b;
    public static final int f_ranklist_detail = 0x7f0a004c;
    public static final int f_restore_layout = 0x7f0a004d;
    public static final int f_saved_albums = 0x7f0a004e;
    public static final int f_saved_songs = 0x7f0a004f;
    public static final int f_search = 0x7f0a0050;
    public static final int f_xiamimusic = 0x7f0a0051;
    public static final int fake_song_layout = 0x7f0a0052;
    public static final int fake_song_layout_tablet = 0x7f0a0053;
    public static final int footer_search_album_arts = 0x7f0a0054;
    /**
     * fragment_base (0x55, 85) and fragment_base_tablet (0x56, 86) sit side by side because one
     * name is a prefix of the other, and a shorter string sorts before any longer string it
     * begins.
     */
    public static final int fragment_base = 0x7f0a0055;
    public static final int fragment_base_tablet = 0x7f0a0056;
    public static final int fragment_collect = 0x7f0a0057;
    public static final int fragment_container = 0x7f0a0058;
    public static final int genre_item_layout = 0x7f0a0059;
    public static final int genre_select_layout = 0x7f0a005a;
    public static final int gridview_footer = 0x7f0a005b;
    public static final int gridview_items = 0x7f0a005c;
    public static final int header_layout = 0x7f0a005d;
    public static final int hot_recommend_footer = 0x7f0a005e;
    public static final int id3_edit_layout = 0x7f0a005f;
    public static final int id3_edit_layout_tablet = 0x7f0a0060;
    /**
     * The item_ names span 0x61 (97) to 0x80 (128), which is 32 entries in pure character order,
     * so item_action_checkbox precedes item_action_view ('c' before 'v').
     */
    public static final int item_action_checkbox = 0x7f0a0061;
    public static final int item_action_view = 0x7f0a0062;
    public static final int item_album_detail = 0x7f0a0063;
    public static final int item_black_album_tracks = 0x7f0a0064;
    public static final int item_collect_category = 0x7f0a0065;
    public static final int item_collect_detail = 0x7f0a0066;
    public static final int item_complete_album_arts = 0x7f0a0067;
    public static final int item_daily_recommend = 0x7f0a0068;
    public static final int item_dir_listview = 0x7f0a0069;
    public static final int item_followed_artist = 0x7f0a006a;
    public static final int item_gridview = 0x7f0a006b;
    public static final int item_hot_songs = 0x7f0a006c;
    public static final int item_list_album_layout = 0x7f0a006d;
    public static final int item_listview = 0x7f0a006e;
    public static final int item_listview_playlist_picker = 0x7f0a006f;
    public static final int item_more_album = 0x7f0a0070;
    public static final int item_netmusic_albumsongs = 0x7f0a0071;
    public static final int item_netmusic_artist_tracks = 0x7f0a0072;
    public static final int item_netmusic_topsongs = 0x7f0a0073;
    public static final int item_netsearch_track_list = 0x7f0a0074;
    public static final int item_rank_detail = 0x7f0a0075;
    public static final int item_ranklist = 0x7f0a0076;
    public static final int item_saved_collects = 0x7f0a0077;
    public static final int item_saved_songs = 0x7f0a0078;
    public static final int item_search_album_arts = 0x7f0a0079;
    public static final int item_select_track_list = 0x7f0a007a;
    /**
     * The four item_sort_by_ layouts take entries 123 to 126. item_sort_by_play_count (124) sits
     * between the _name and _score forms because 'p' lies between 'n' and 's'.
     */
    public static final int item_sort_by_name_layout = 0x7f0a007b;
    public static final int item_sort_by_play_count = 0x7f0a007c;
    public static final int item_sort_by_score_layout = 0x7f0a007d;
    public static final int item_sort_by_time_layout = 0x7f0a007e;
    public static final int item_track_list = 0x7f0a007f;
    public static final int item_vip_center = 0x7f0a0080;
    public static final int layout_blank_artistslist = 0x7f0a0081;
    public static final int layout_blank_playlist = 0x7f0a0082;
    public static final int layout_play_btn_with_icon = 0x7f0a0083;
    public static final int layout_play_container = 0x7f0a0084;
    public static final int layout_shuffle_btn_with_icon = 0x7f0a0085;
    public static final int layout_text_item = 0x7f0a0086;
    public static final int layout_tips_view = 0x7f0a0087;
    public static final int line_view_layout = 0x7f0a0088;
    public static final int list_footer_layout = 0x7f0a0089;
    public static final int listview_add_siderbar = 0x7f0a008a;
    public static final int listview_add_siderbar_tablet = 0x7f0a008b;
    /**
     * ll_controller is 0x8c (8*16 + 12 = 140) and ll_controller_tablet is 0x8d (141); the mask id
     * & 0xffff gives these numbers directly from the full int.
     */
    public static final int ll_controller = 0x7f0a008c;
    public static final int ll_controller_tablet = 0x7f0a008d;
    public static final int load_more_layout = 0x7f0a008e;
    public static final int local_search_more_layout = 0x7f0a008f;
    public static final int local_song_action_more = 0x7f0a0090;
    public static final int local_song_action_more_tablet = 0x7f0a0091;
    public static final int local_song_action_playlist = 0x7f0a0092;
    public static final int local_song_action_playlist_tablet = 0x7f0a0093;
    public static final int local_song_more_action_tablet = 0x7f0a0094;
    public static final int log_out_layout = 0x7f0a0095;
    public static final int login_cloud_activity = 0x7f0a0096;
    public static final int login_cloud_layout = 0x7f0a0097;
    public static final int login_request_empty_layout = 0x7f0a0098;
    public static final int lrc_item_layout = 0x7f0a0099;
    public static final int lrc_layout = 0x7f0a009a;
    public static final int lv_playcount = 0x7f0a009b;
    public static final int lv_tracks = 0x7f0a009c;
    public static final int lv_xlistview = 0x7f0a009d;
    public static final int menu_popup_window_tablet_layout = 0x7f0a009e;
    public static final int mine_title_all_track = 0x7f0a009f;
    public static final int more_action = 0x7f0a00a0;
    public static final int more_and_download_action = 0x7f0a00a1;
    public static final int more_button_popup_window_list_item = 0x7f0a00a2;
    public static final int more_button_popup_window_tablet = 0x7f0a00a3;
    public static final int more_disc_header = 0x7f0a00a4;
    public static final int more_fragment_layout = 0x7f0a00a5;
    public static final int more_item = 0x7f0a00a6;
    public static final int more_local_action = 0x7f0a00a7;
    public static final int more_tab_listview_header = 0x7f0a00a8;
    public static final int music_album_result_list_item = 0x7f0a00a9;
    public static final int music_artist_result_list_item = 0x7f0a00aa;
    public static final int music_list_item = 0x7f0a00ab;
    public static final int music_result_list_item = 0x7f0a00ac;
    public static final int music_tablet_center = 0x7f0a00ad;
    public static final int music_tablet_right = 0x7f0a00ae;
    public static final int music_title_result_list_item = 0x7f0a00af;
    public static final int net_album_tracks_layout = 0x7f0a00b0;
    public static final int net_search_more_layout = 0x7f0a00b1;
    public static final int netartist_album_headview = 0x7f0a00b2;
    public static final int netmusic_empty_view = 0x7f0a00b3;
    /**
     * The notification_ entries occupy 0xb4 to 0xb9 (180 to 185). notification_action_tombstone
     * lands at 181, right after notification_action, because its name extends that one.
     */
    public static final int notification_action = 0x7f0a00b4;
    public static final int notification_action_tombstone = 0x7f0a00b5;
    public static final int notification_template_custom_big = 0x7f0a00b6;
    public static final int notification_template_icon_group = 0x7f0a00b7;
    public static final int notification_template_part_chronometer = 0x7f0a00b8;
    public static final int notification_template_part_time = 0x7f0a00b9;
    public static final int now_playing_header_layout = 0x7f0a00ba;
    public static final int now_playing_layout = 0x7f0a00bb;
    public static final int now_playing_layout_tablet = 0x7f0a00bc;
    public static final int online_search_cover_content = 0x7f0a00bd;
    public static final int online_search_cover_layout = 0x7f0a00be;
    public static final int online_song_more_action_tablet = 0x7f0a00bf;
    public static final int panels = 0x7f0a00c0;
    public static final int pinned_lv = 0x7f0a00c1;
    public static final int play_back_more_action = 0x7f0a00c2;
    public static final int playback_bar = 0x7f0a00c3;
    public static final int playback_more_action_tablet = 0x7f0a00c4;
    public static final int playback_tablet = 0x7f0a00c5;
    public static final int playing_now_item = 0x7f0a00c6;
    public static final int playing_now_item_tablet = 0x7f0a00c7;
    public static final int playlist_footer = 0x7f0a00c8;
    public static final int playlist_history_item = 0x7f0a00c9;
    public static final int playlist_normal_item = 0x7f0a00ca;
    public static final int popup_menu_layout_for_bottom = 0x7f0a00cb;
    public static final int popup_menu_layout_for_top = 0x7f0a00cc;
    /**
     * quality_picker_item_layout (205) and its _wap form (206) come before quality_picker_layout
     * (207) because 'i' sorts before 'l', and the _tablet variant follows at 208. Just above, 'b'
     * before 't' puts popup_menu_layout_for_bottom at 203 and _for_top at 204.
     */
    public static final int quality_picker_item_layout = 0x7f0a00cd;
    public static final int quality_picker_item_layout_wap = 0x7f0a00ce;
    public static final int quality_picker_layout = 0x7f0a00cf;
    public static final int quality_picker_layout_tablet = 0x7f0a00d0;
    public static final int radio_footer_layout = 0x7f0a00d1;
    public static final int radio_fragment_main_layout = 0x7f0a00d2;
    public static final int radio_more_action = 0x7f0a00d3;
    public static final int rank_detail_header = 0x7f0a00d4;
    public static final int recognize_panel_content = 0x7f0a00d5;
    public static final int revone_alertdialog_edit_layout = 0x7f0a00d6;
    public static final int revone_alertdialog_layout = 0x7f0a00d7;
    public static final int revone_alertdialog_message_layout = 0x7f0a00d8;
    /**
     * rl_more_action is 0xd9 (217) and sorts after the revone_ names at 214 to 216 because its
     * second character 'l' (0x6C) is above 'e' (0x65).
     */
    public static final int rl_more_action = 0x7f0a00d9;
    public static final int router_zone_layout = 0x7f0a00da;
    public static final int search_activity_layout = 0x7f0a00db;
    public static final int search_condition_item = 0x7f0a00dc;
    public static final int search_default_layout = 0x7f0a00dd;
    public static final int search_empty_view = 0x7f0a00de;
    public static final int search_fragment_layout = 0x7f0a00df;
    public static final int search_fragment_layout_tablet = 0x7f0a00e0;
    public static final int search_history_layout = 0x7f0a00e1;
    public static final int search_layout = 0x7f0a00e2;
    public static final int search_page_layout = 0x7f0a00e3;
    public static final int search_popup_layout = 0x7f0a00e4;
    public static final int search_result_header_layout = 0x7f0a00e5;
    public static final int search_result_item_layout = 0x7f0a00e6;
    public static final int second_table_layout = 0x7f0a00e7;
    public static final int settings_layout = 0x7f0a00e8;
    public static final int small_radio_item_layout = 0x7f0a00e9;
    public static final int small_radio_layout = 0x7f0a00ea;
    /**
     * smart_pinnedlist (0xeb, 235) comes before smartlist_header (0xec, 236) because '_' (0x5F)
     * sorts below 'l' (0x6C).
     */
    public static final int smart_pinnedlist = 0x7f0a00eb;
    public static final int smartlist_header = 0x7f0a00ec;
    public static final int status_bar = 0x7f0a00ed;
    public static final int switch_input_tab_bar = 0x7f0a00ee;
    public static final int tab_textview = 0x7f0a00ef;
    public static final int tablet_base_dialog_fragment = 0x7f0a00f0;
    /**
     * tablet_dir_smartlist (0xf1, 241) and tablet_f_all_track (0xf2, 242) sit far from
     * dir_smartlist (0x2f, 47) and f_all_track (0x36, 54). The tablet_ prefix moves a name into
     * the t range, so the distance between indices says nothing about which layouts belong
     * together.
     */
    public static final int tablet_dir_smartlist = 0x7f0a00f1;
    public static final int tablet_f_all_track = 0x7f0a00f2;
    public static final int tablet_f_saved_songs = 0x7f0a00f3;
    public static final int time_pinnedlist = 0x7f0a00f4;
    public static final int title = 0x7f0a00f5;
    public static final int title_album = 0x7f0a00f6;
    public static final int title_album_fragment = 0x7f0a00f7;
    public static final int title_album_fragment_tablet = 0x7f0a00f8;
    public static final int title_album_in_morefragment = 0x7f0a00f9;
    public static final int title_all_track = 0x7f0a00fa;
    public static final int title_artist = 0x7f0a00fb;
    public static final int title_collect_category = 0x7f0a00fc;
    public static final int title_more = 0x7f0a00fd;
    public static final int title_saved_songs = 0x7f0a00fe;
    /**
     * title_with_switcher is 0xff (255), the largest index that fits in one byte. The next entry,
     * 0x0100 (256), still fits the 16-bit entry field, so the type byte 0x0a stays the same across
     * that step.
     */
    public static final int title_with_switcher = 0x7f0a00ff;
    public static final int transparent_list_header = 0x7f0a0100;
    public static final int upgrade_smartisan_member = 0x7f0a0101;
    public static final int user_radio_item_layout = 0x7f0a0102;
    public static final int user_radio_layout = 0x7f0a0103;
    public static final int userinfo = 0x7f0a0104;
    public static final int vip_center_list_footer = 0x7f0a0105;
    public static final int vip_center_list_header = 0x7f0a0106;
    public static final int vip_footer = 0x7f0a0107;
    /**
     * The voice_ entries are 0x108 to 0x10b (264 to 267). Indices above 0xff need three hex
     * digits, so 0x010b reads as 1*256 + 0*16 + 11 = 267.
     */
    public static final int voice_panel_content = 0x7f0a0108;
    public static final int voice_result_layout = 0x7f0a0109;
    public static final int voice_search_result_layout = 0x7f0a010a;
    public static final int voice_view = 0x7f0a010b;
    public static final int volume_seek_bar_layout = 0x7f0a010c;
    public static final int vp_banner = 0x7f0a010d;
    public static final int xiami_footer = 0x7f0a010e;
    /**
     * This is the last layout entry: 0x010f is 271, so the full int is 2131361792 + 271 =
     * 2131362063. The 16-bit entry field could hold up to 0xffff (65535), far more than the 272
     * used here.
     */
    public static final int xlistview_footer = 0x7f0a010f;
}
