/*
 * Defines 578 named int constants in one final class, each an identifier whose upper 16 bits are
 * 0x7f0e and whose lower 16 bits run from 0x0000 to 0x0243. Nothing here computes anything, keeps
 * state or depends on call order. A caller reads a field and hands its number to whatever looks
 * the entry up, so the only contract is that each name keeps its number. Fields are declared
 * sorted by name, and values mostly rise by one along that order. Two numbers are skipped and one
 * adjacent pair is swapped, so no value should be derived from a field's position.
 */
package com.mitara.music;

/**
 * Final with only static members, so it cannot be subclassed and no instance is ever needed to
 * read a value. Each field is static final with a constant initializer, which makes it a
 * compile-time constant under the Java language rules. The number is copied into every class that
 * reads it when that class is compiled, so editing a value here does not reach those callers until
 * they are compiled again.
 */
public final class R$string {
    /**
     * Holds the lowest value, low half 0x0000. From here each field's low half equals its
     * zero-based position in the list up to grade: a_year_vip is position 1 with 0x0001, and
     * account is position 2 with 0x0002.
     */
    public static final int a_month_vip = 0x7f0e0000;
    public static final int a_year_vip = 0x7f0e0001;
    public static final int account = 0x7f0e0002;
    public static final int account_type = 0x7f0e0003;
    public static final int action_add_to_playlist = 0x7f0e0004;
    public static final int action_album_detail = 0x7f0e0005;
    public static final int action_artist_detail = 0x7f0e0006;
    public static final int action_bullet_share = 0x7f0e0007;
    public static final int action_collect_song = 0x7f0e0008;
    public static final int action_download = 0x7f0e0009;
    public static final int action_lyric = 0x7f0e000a;
    public static final int action_share = 0x7f0e000b;
    public static final int action_to_playlist = 0x7f0e000c;
    public static final int add_filterd_songs_success = 0x7f0e000d;
    public static final int add_playlist_queue_success = 0x7f0e000e;
    public static final int add_to_playlist = 0x7f0e000f;
    public static final int add_track = 0x7f0e0010;
    public static final int add_track_to = 0x7f0e0011;
    public static final int addsong_playlist = 0x7f0e0012;
    public static final int agenload = 0x7f0e0013;
    /**
     * agree (0x0014), confirm (0x0064) and sure (0x01d3) are three separate constants. Names with
     * related wording do not share numbers, so referencing one in place of another selects a
     * different entry.
     */
    public static final int agree = 0x7f0e0014;
    public static final int album_artist = 0x7f0e0015;
    public static final int album_compilation_title = 0x7f0e0016;
    public static final int album_count = 0x7f0e0017;
    public static final int album_edit_title = 0x7f0e0018;
    public static final int album_name_invalid_toast = 0x7f0e0019;
    public static final int album_tag = 0x7f0e001a;
    public static final int all = 0x7f0e001b;
    public static final int all_track = 0x7f0e001c;
    public static final int allmusic_download_scuess = 0x7f0e001d;
    public static final int anthology = 0x7f0e001e;
    /**
     * Low half 0x001f, that is 31, and this is the 32nd field, so zero-based position 31 still
     * matches the value exactly. This match between position and value ends after grade.
     */
    public static final int app_name = 0x7f0e001f;
    public static final int approve = 0x7f0e0020;
    public static final int aqi_explanation_content = 0x7f0e0021;
    public static final int aqi_explanation_title = 0x7f0e0022;
    public static final int artist_count = 0x7f0e0023;
    public static final int artist_info = 0x7f0e0024;
    public static final int artist_more_album = 0x7f0e0025;
    public static final int artist_new_releases = 0x7f0e0026;
    /**
     * audio_permission_desc sits at 0x0027 and storage_permission_desc at 0x01ba. The name sort
     * places fields with a shared suffix far apart, so related fields are not found in one numeric
     * block.
     */
    public static final int audio_permission_desc = 0x7f0e0027;
    public static final int authorized_login = 0x7f0e0028;
    public static final int auto_quality = 0x7f0e0029;
    public static final int batch_management = 0x7f0e002a;
    public static final int begin_search_lyric = 0x7f0e002b;
    public static final int bind_faild = 0x7f0e002c;
    public static final int bind_music_account = 0x7f0e002d;
    public static final int bind_success = 0x7f0e002e;
    public static final int bluetooth = 0x7f0e002f;
    public static final int btn_log_out = 0x7f0e0030;
    public static final int buy = 0x7f0e0031;
    public static final int buy_data_traffic = 0x7f0e0032;
    public static final int buy_vip = 0x7f0e0033;
    public static final int buy_vip_package = 0x7f0e0034;
    public static final int can_not_add_null_playlist_as_clock_ring = 0x7f0e0035;
    public static final int can_not_add_to_playlist_in_repeat_current = 0x7f0e0036;
    public static final int can_not_clear_in_repeat_current = 0x7f0e0037;
    public static final int can_not_delete_cue_file = 0x7f0e0038;
    public static final int can_not_download = 0x7f0e0039;
    public static final int can_not_download_album = 0x7f0e003a;
    public static final int can_not_download_collect = 0x7f0e003b;
    public static final int can_not_download_for_all_downloaded = 0x7f0e003c;
    public static final int can_not_download_for_copyright = 0x7f0e003d;
    public static final int can_not_set_ringtone = 0x7f0e003e;
    /**
     * cancel (0x003f) is a different constant from dialog_title_cancel (0x0075), net_prompt_cancel
     * (0x00ed) and restore_collects_dialog_btn_cancel (0x015e). Swapping one of them for another
     * selects a different entry, even though their names read alike.
     */
    public static final int cancel = 0x7f0e003f;
    public static final int category = 0x7f0e0040;
    public static final int cd_play = 0x7f0e0041;
    public static final int cd_play_all = 0x7f0e0042;
    public static final int cd_repeat = 0x7f0e0043;
    public static final int cd_shuffle = 0x7f0e0044;
    public static final int cd_year = 0x7f0e0045;
    public static final int cd_year_unknow = 0x7f0e0046;
    public static final int choise_back = 0x7f0e0047;
    public static final int choise_edit_ring = 0x7f0e0048;
    public static final int choise_play_channel = 0x7f0e0049;
    public static final int choise_seting_name = 0x7f0e004a;
    public static final int choose_album_from_local = 0x7f0e004b;
    public static final int choose_ringtone_playist = 0x7f0e004c;
    public static final int chose_add_to_playlist = 0x7f0e004d;
    public static final int classify = 0x7f0e004e;
    public static final int clear_album_art = 0x7f0e004f;
    public static final int clear_history_content_description = 0x7f0e0050;
    public static final int clear_search_history = 0x7f0e0051;
    public static final int click_to_load_more = 0x7f0e0052;
    public static final int close = 0x7f0e0053;
    public static final int close_voice_dialog_message = 0x7f0e0054;
    public static final int cloud_music = 0x7f0e0055;
    /**
     * First of six prefixes that each have three fields: cn, jk, jp, kr, ou and qt. Each triple
     * takes three consecutive values, here 0x0056, 0x0057 and 0x0058. Within a triple the order is
     * men, team, women, which comes from the name sort.
     */
    public static final int cn_men = 0x7f0e0056;
    public static final int cn_team = 0x7f0e0057;
    public static final int cn_women = 0x7f0e0058;
    public static final int collect = 0x7f0e0059;
    public static final int collect_album = 0x7f0e005a;
    public static final int collect_count = 0x7f0e005b;
    public static final int collect_create_time = 0x7f0e005c;
    public static final int collect_music = 0x7f0e005d;
    public static final int collect_tag_all = 0x7f0e005e;
    public static final int collect_type_hot = 0x7f0e005f;
    public static final int collect_type_new = 0x7f0e0060;
    public static final int coming_soon = 0x7f0e0061;
    public static final int company = 0x7f0e0062;
    public static final int concern_artist = 0x7f0e0063;
    public static final int confirm = 0x7f0e0064;
    public static final int context_menu_item_rename = 0x7f0e0065;
    public static final int context_menu_item_unlike = 0x7f0e0066;
    public static final int continue_download = 0x7f0e0067;
    public static final int copyright = 0x7f0e0068;
    public static final int create_playlist = 0x7f0e0069;
    public static final int cue_can_not_scratch = 0x7f0e006a;
    public static final int data_tracker_tab_switch_click = 0x7f0e006b;
    public static final int delete_album_title_text = 0x7f0e006c;
    public static final int delete_dialog_title_text = 0x7f0e006d;
    public static final int delete_dir = 0x7f0e006e;
    public static final int delete_song_title_text = 0x7f0e006f;
    public static final int delete_track = 0x7f0e0070;
    public static final int dialog_delete_conform = 0x7f0e0071;
    public static final int dialog_delete_sure = 0x7f0e0072;
    public static final int dialog_remove_song = 0x7f0e0073;
    public static final int dialog_remove_song_by_dor = 0x7f0e0074;
    public static final int dialog_title_cancel = 0x7f0e0075;
    public static final int dialog_title_prompt = 0x7f0e0076;
    public static final int dialog_title_text_delete_one = 0x7f0e0077;
    public static final int disagree = 0x7f0e0078;
    public static final int disc_number = 0x7f0e0079;
    public static final int disc_number_invalid_toast = 0x7f0e007a;
    public static final int disc_string = 0x7f0e007b;
    public static final int discard = 0x7f0e007c;
    public static final int disk_number = 0x7f0e007d;
    public static final int download_album_cover_failed = 0x7f0e007e;
    public static final int download_all = 0x7f0e007f;
    public static final int download_allmusic = 0x7f0e0080;
    /**
     * Referenced under this exact identifier. Its value 0x0081 lies between download_allmusic at
     * 0x0080 and download_in_mobile_enabled at 0x0082, as the name sort dictates. load_flase
     * further down is spelled the same way and holds 0x00c4.
     */
    public static final int download_flase = 0x7f0e0081;
    public static final int download_in_mobile_enabled = 0x7f0e0082;
    public static final int download_invalid = 0x7f0e0083;
    public static final int download_music = 0x7f0e0084;
    /**
     * download_quality holds 0x0085 and play_quality holds 0x0129. Likewise
     * download_in_mobile_enabled is 0x0082 and play_in_mobile_enabled is 0x0128. Paired names
     * differ by far more than one, so neither can be reached from the other by offset.
     */
    public static final int download_quality = 0x7f0e0085;
    public static final int download_song_count = 0x7f0e0086;
    public static final int download_start = 0x7f0e0087;
    public static final int downloading_album_cover_tip = 0x7f0e0088;
    public static final int edit = 0x7f0e0089;
    public static final int edit_recommend_btn_content_description = 0x7f0e008a;
    public static final int edit_song_title = 0x7f0e008b;
    public static final int edit_submit = 0x7f0e008c;
    public static final int editable_tab_title = 0x7f0e008d;
    public static final int empty_description = 0x7f0e008e;
    public static final int empty_history = 0x7f0e008f;
    public static final int empty_history_des = 0x7f0e0090;
    public static final int empty_list_notify = 0x7f0e0091;
    public static final int empty_tag = 0x7f0e0092;
    public static final int ensure_download_in_mobile = 0x7f0e0093;
    public static final int error = 0x7f0e0094;
    public static final int error_audio_file = 0x7f0e0095;
    /**
     * error_net_connection (0x0096), net_error (0x00ea) and net_timed_out (0x00f2) are three
     * distinct constants. The sort by first word keeps them apart even where their names share
     * words.
     */
    public static final int error_net_connection = 0x7f0e0096;
    public static final int file_already_exist = 0x7f0e0097;
    public static final int fill_album_arts = 0x7f0e0098;
    public static final int folder_count = 0x7f0e0099;
    public static final int followed_artist_tag = 0x7f0e009a;
    public static final int followed_artists = 0x7f0e009b;
    public static final int formatted_vip_price = 0x7f0e009c;
    public static final int free_vip_get = 0x7f0e009d;
    public static final int free_vip_not_get = 0x7f0e009e;
    public static final int frequently_used = 0x7f0e009f;
    public static final int front_cover = 0x7f0e00a0;
    public static final int genre_count = 0x7f0e00a1;
    public static final int get_free_vip = 0x7f0e00a2;
    public static final int get_free_vip_success = 0x7f0e00a3;
    public static final int get_share_url_fail_msg = 0x7f0e00a4;
    public static final int go_to_settings = 0x7f0e00a5;
    /**
     * Last field before the first skip. grade holds 0x7f0e00a6 and the next field holds
     * 0x7f0e00a8, so no field in this class holds 0x7f0e00a7. A loop over the numeric range from
     * the lowest to the highest value would meet a number with no name here.
     */
    public static final int grade = 0x7f0e00a6;
    /**
     * This field is at position 167 (0xa7) but holds the value 0xa8. From here until previous_song
     * the low half is the field's zero-based position plus one. Position arithmetic that works for
     * the first block is off by one in this block.
     */
    public static final int header_music_content_description = 0x7f0e00a8;
    public static final int hi_fi = 0x7f0e00a9;
    public static final int hide_dir_content_description = 0x7f0e00aa;
    public static final int hiden_dir = 0x7f0e00ab;
    public static final int high_quality = 0x7f0e00ac;
    public static final int history_title = 0x7f0e00ad;
    public static final int hot_recommend_collect = 0x7f0e00ae;
    public static final int hot_songs = 0x7f0e00af;
    public static final int hot_top = 0x7f0e00b0;
    public static final int init_data_hint = 0x7f0e00b1;
    public static final int insert_title = 0x7f0e00b2;
    public static final int invalid_password = 0x7f0e00b3;
    public static final int invalid_username = 0x7f0e00b4;
    public static final int jk_men = 0x7f0e00b5;
    public static final int jk_team = 0x7f0e00b6;
    public static final int jk_women = 0x7f0e00b7;
    /**
     * Ends in _man while the other five triples use _men. The jp triple still holds three
     * consecutive values: 0x00b8 for jp_man, 0x00b9 for jp_team and 0x00ba for jp_women.
     */
    public static final int jp_man = 0x7f0e00b8;
    public static final int jp_team = 0x7f0e00b9;
    public static final int jp_women = 0x7f0e00ba;
    public static final int kr_men = 0x7f0e00bb;
    public static final int kr_team = 0x7f0e00bc;
    public static final int kr_women = 0x7f0e00bd;
    public static final int language = 0x7f0e00be;
    public static final int last_fm_title = 0x7f0e00bf;
    public static final int limit_download_quota = 0x7f0e00c0;
    public static final int listener_name_music = 0x7f0e00c1;
    public static final int listview_header_list = 0x7f0e00c2;
    public static final int listview_header_tile = 0x7f0e00c3;
    public static final int load_flase = 0x7f0e00c4;
    public static final int load_more = 0x7f0e00c5;
    public static final int loading = 0x7f0e00c6;
    public static final int local_music_unsupport = 0x7f0e00c7;
    public static final int local_search_text = 0x7f0e00c8;
    public static final int log_in_text = 0x7f0e00c9;
    public static final int log_out = 0x7f0e00ca;
    public static final int log_out_dialog_title = 0x7f0e00cb;
    public static final int login_btn_text = 0x7f0e00cc;
    public static final int login_cloud_forget_pwd = 0x7f0e00cd;
    public static final int login_cloud_register = 0x7f0e00ce;
    public static final int login_cloud_title = 0x7f0e00cf;
    public static final int login_cloud_username_hint = 0x7f0e00d0;
    public static final int login_cloud_verification_code = 0x7f0e00d1;
    public static final int login_et_password_hint = 0x7f0e00d2;
    public static final int login_progress_dialog_msg = 0x7f0e00d3;
    public static final int login_request_empty_title = 0x7f0e00d4;
    public static final int love = 0x7f0e00d5;
    public static final int low_storage_space = 0x7f0e00d6;
    public static final int lyric_can_not_scroll = 0x7f0e00d7;
    public static final int many_artist = 0x7f0e00d8;
    public static final int max_headphone_volume = 0x7f0e00d9;
    public static final int max_headphone_volume_tips = 0x7f0e00da;
    public static final int mobile_network_switch_tips = 0x7f0e00db;
    public static final int modify_album_title = 0x7f0e00dc;
    public static final int more_rank_list = 0x7f0e00dd;
    public static final int music_album = 0x7f0e00de;
    public static final int music_artist = 0x7f0e00df;
    public static final int music_title = 0x7f0e00e0;
    public static final int mute_mode_is_turned_on = 0x7f0e00e1;
    public static final int name_albums = 0x7f0e00e2;
    public static final int name_artists = 0x7f0e00e3;
    public static final int name_tracks = 0x7f0e00e4;
    public static final int need_dl_to_ringtone = 0x7f0e00e5;
    public static final int need_login = 0x7f0e00e6;
    public static final int need_pay = 0x7f0e00e7;
    public static final int need_vip = 0x7f0e00e8;
    public static final int need_vip_download = 0x7f0e00e9;
    public static final int net_error = 0x7f0e00ea;
    public static final int net_hot = 0x7f0e00eb;
    public static final int net_not_scratch = 0x7f0e00ec;
    /**
     * The five net_prompt_* fields run unbroken from 0x00ed to 0x00f1, in the order cancel,
     * content, continue, message and title. That order comes from the name sort, not from how any
     * dialog lays them out.
     */
    public static final int net_prompt_cancel = 0x7f0e00ed;
    public static final int net_prompt_content = 0x7f0e00ee;
    public static final int net_prompt_continue = 0x7f0e00ef;
    public static final int net_prompt_message = 0x7f0e00f0;
    public static final int net_prompt_title = 0x7f0e00f1;
    public static final int net_timed_out = 0x7f0e00f2;
    public static final int new_album = 0x7f0e00f3;
    public static final int new_playlist = 0x7f0e00f4;
    public static final int next_song = 0x7f0e00f5;
    public static final int no_album = 0x7f0e00f6;
    public static final int no_album_result = 0x7f0e00f7;
    public static final int no_artist = 0x7f0e00f8;
    public static final int no_available = 0x7f0e00f9;
    public static final int no_file = 0x7f0e00fa;
    public static final int no_followed_artist = 0x7f0e00fb;
    /**
     * no_hadeset (0x00fc) and no_headset (0x00fd) are two distinct constants one apart. No two
     * fields in this class share a value, so any mix of them can serve as case labels in one
     * switch. If two fields shared a number, that switch would fail to compile on a duplicate
     * label.
     */
    public static final int no_hadeset = 0x7f0e00fc;
    public static final int no_headset = 0x7f0e00fd;
    public static final int no_more_albums = 0x7f0e00fe;
    public static final int no_more_artists = 0x7f0e00ff;
    public static final int no_more_collects = 0x7f0e0100;
    public static final int no_more_songs = 0x7f0e0101;
    public static final int no_playlist = 0x7f0e0102;
    public static final int no_prompt = 0x7f0e0103;
    /**
     * no_result_detail1 and no_result_detail2 hold 0x0104 and 0x0105, so this numbered pair is
     * adjacent. The same holds for search_album_cover_hint1 and hint2 (0x017f, 0x0180) and for
     * track_number_invalid_toast and toast2 (0x0212, 0x0213).
     */
    public static final int no_result_detail1 = 0x7f0e0104;
    public static final int no_result_detail2 = 0x7f0e0105;
    public static final int no_result_title = 0x7f0e0106;
    public static final int no_saved_album = 0x7f0e0107;
    public static final int no_saved_song = 0x7f0e0108;
    public static final int no_sdcard = 0x7f0e0109;
    public static final int no_song = 0x7f0e010a;
    public static final int no_song_in_album = 0x7f0e010b;
    public static final int no_songs_in_radio = 0x7f0e010c;
    public static final int no_style = 0x7f0e010d;
    public static final int no_subscrib_collect = 0x7f0e010e;
    public static final int no_track_playable = 0x7f0e010f;
    public static final int nosearch = 0x7f0e0110;
    public static final int nosongs = 0x7f0e0111;
    public static final int nostar = 0x7f0e0112;
    public static final int not_add_to_playlist = 0x7f0e0113;
    public static final int not_lyric = 0x7f0e0114;
    public static final int not_styles = 0x7f0e0115;
    public static final int not_support_drag_playing_to_doc = 0x7f0e0116;
    public static final int not_support_drag_to_doc = 0x7f0e0117;
    public static final int nowplaying = 0x7f0e0118;
    public static final int null_info = 0x7f0e0119;
    public static final int offline_music_package = 0x7f0e011a;
    public static final int online_effective_area_tips = 0x7f0e011b;
    public static final int online_search_text = 0x7f0e011c;
    public static final int orginal_title = 0x7f0e011d;
    public static final int others = 0x7f0e011e;
    public static final int ou_men = 0x7f0e011f;
    public static final int ou_team = 0x7f0e0120;
    public static final int ou_women = 0x7f0e0121;
    public static final int pause = 0x7f0e0122;
    public static final int pay_result_checking = 0x7f0e0123;
    public static final int pay_result_failure = 0x7f0e0124;
    public static final int pay_result_success = 0x7f0e0125;
    public static final int play = 0x7f0e0126;
    public static final int play_all = 0x7f0e0127;
    public static final int play_in_mobile_enabled = 0x7f0e0128;
    public static final int play_quality = 0x7f0e0129;
    public static final int play_shuffle = 0x7f0e012a;
    public static final int playback_left_btn_content_description = 0x7f0e012b;
    public static final int player_axis_enabled = 0x7f0e012c;
    public static final int playing_title = 0x7f0e012d;
    public static final int playlist_default_name = 0x7f0e012e;
    public static final int playlist_title = 0x7f0e012f;
    public static final int playlists_count = 0x7f0e0130;
    public static final int playqueue_btn_hide_content_description = 0x7f0e0131;
    public static final int playqueue_btn_show_content_description = 0x7f0e0132;
    public static final int popcorn_sound = 0x7f0e0133;
    public static final int popcorn_sound_tips = 0x7f0e0134;
    /**
     * Last field of the second block, with value 0x0135. product_name follows with 0x0137, so
     * 0x7f0e0136 has no field; this is the second and last skip. Past this point the low half is
     * position plus two: product_name is at position 309 and holds 0x137, which is 311.
     */
    public static final int previous_song = 0x7f0e0135;
    public static final int product_name = 0x7f0e0137;
    public static final int prompt = 0x7f0e0138;
    public static final int prompt_vip = 0x7f0e0139;
    public static final int qt_men = 0x7f0e013a;
    public static final int qt_team = 0x7f0e013b;
    public static final int qt_women = 0x7f0e013c;
    public static final int quality = 0x7f0e013d;
    public static final int quickbar_no_contacts = 0x7f0e013e;
    public static final int quite_edit_model = 0x7f0e013f;
    public static final int radio = 0x7f0e0140;
    public static final int radio_btn_mine = 0x7f0e0141;
    public static final int radio_btn_recommend = 0x7f0e0142;
    public static final int radio_cover_content_description = 0x7f0e0143;
    public static final int read_artist = 0x7f0e0144;
    public static final int recognize_panel_text = 0x7f0e0145;
    public static final int recognize_song = 0x7f0e0146;
    public static final int recognize_song_click_restart = 0x7f0e0147;
    public static final int recognize_song_click_start = 0x7f0e0148;
    public static final int recognize_song_match_no_song = 0x7f0e0149;
    public static final int recognize_song_pause = 0x7f0e014a;
    public static final int recognize_song_playing_around = 0x7f0e014b;
    public static final int recognize_song_succeed = 0x7f0e014c;
    public static final int recognize_tip = 0x7f0e014d;
    public static final int recognizing_song_playing_around = 0x7f0e014e;
    public static final int recommend_music = 0x7f0e014f;
    public static final int record_warning_dialog_message = 0x7f0e0150;
    public static final int record_warning_dialog_positive_button = 0x7f0e0151;
    public static final int record_warning_dialog_title = 0x7f0e0152;
    public static final int register_new_account = 0x7f0e0153;
    public static final int remain_time = 0x7f0e0154;
    public static final int remove_album_dialog_title = 0x7f0e0155;
    public static final int remove_playlist_dialog_title = 0x7f0e0156;
    public static final int remove_song_dialog_title = 0x7f0e0157;
    public static final int rename_continue = 0x7f0e0158;
    public static final int rename_playlist = 0x7f0e0159;
    /**
     * The repeat fields run 0x015a for all, 0x015b for none, 0x015c for playlist_name and 0x015d
     * for single, in name order. Adding one to repeat_none's value gives repeat_playlist_name, not
     * repeat_single.
     */
    public static final int repeat_all = 0x7f0e015a;
    public static final int repeat_none = 0x7f0e015b;
    public static final int repeat_playlist_name = 0x7f0e015c;
    public static final int repeat_single = 0x7f0e015d;
    /**
     * The restore_collects_* fields fill 0x015e to 0x0164, and the restoring_collects_* fields
     * continue from 0x0165 to 0x016d, because restore_ sorts before restoring_. Together the two
     * prefixes form one unbroken run of sixteen values.
     */
    public static final int restore_collects_dialog_btn_cancel = 0x7f0e015e;
    public static final int restore_collects_dialog_btn_confirm = 0x7f0e015f;
    public static final int restore_collects_dialog_msg = 0x7f0e0160;
    public static final int restore_collects_dialog_title = 0x7f0e0161;
    public static final int restore_collects_notifications_fail = 0x7f0e0162;
    public static final int restore_collects_notifications_success = 0x7f0e0163;
    public static final int restore_collects_title = 0x7f0e0164;
    public static final int restoring_collects_album_no_available = 0x7f0e0165;
    public static final int restoring_collects_match_btn_rematch = 0x7f0e0166;
    public static final int restoring_collects_match_complete = 0x7f0e0167;
    public static final int restoring_collects_matching = 0x7f0e0168;
    public static final int restoring_collects_matching_btn = 0x7f0e0169;
    public static final int restoring_collects_matching_btn_go = 0x7f0e016a;
    public static final int restoring_collects_matching_net_error = 0x7f0e016b;
    public static final int restoring_collects_song_no_available = 0x7f0e016c;
    public static final int restoring_collects_title = 0x7f0e016d;
    public static final int revone_voice_can_not_used = 0x7f0e016e;
    public static final int ring_fault = 0x7f0e016f;
    public static final int ring_loading = 0x7f0e0170;
    public static final int ring_make = 0x7f0e0171;
    public static final int ring_success = 0x7f0e0172;
    public static final int root_dir = 0x7f0e0173;
    public static final int router_swither_tip = 0x7f0e0174;
    public static final int s_edit_track_list = 0x7f0e0175;
    public static final int s_random_play = 0x7f0e0176;
    public static final int s_remove_track_list = 0x7f0e0177;
    public static final int save = 0x7f0e0178;
    public static final int save_and_add = 0x7f0e0179;
    public static final int save_failed = 0x7f0e017a;
    public static final int saved_cancle = 0x7f0e017b;
    public static final int scratch = 0x7f0e017c;
    public static final int screen_light_off = 0x7f0e017d;
    public static final int screen_light_on = 0x7f0e017e;
    public static final int search_album_cover_hint1 = 0x7f0e017f;
    public static final int search_album_cover_hint2 = 0x7f0e0180;
    public static final int search_album_cover_title = 0x7f0e0181;
    public static final int search_album_from_net = 0x7f0e0182;
    public static final int search_hint = 0x7f0e0183;
    public static final int search_history = 0x7f0e0184;
    public static final int search_invalid_key = 0x7f0e0185;
    public static final int search_key_over_length = 0x7f0e0186;
    public static final int search_no_result = 0x7f0e0187;
    public static final int search_text_view = 0x7f0e0188;
    /**
     * Values follow name order, not time order: section_day_before is 0x0189, section_month_before
     * 0x018a, section_today 0x018b and section_week_before 0x018c. Ranking these by their numbers
     * gives day, month, today, week.
     */
    public static final int section_day_before = 0x7f0e0189;
    public static final int section_month_before = 0x7f0e018a;
    public static final int section_today = 0x7f0e018b;
    public static final int section_week_before = 0x7f0e018c;
    public static final int select_action = 0x7f0e018d;
    public static final int selected_item_format = 0x7f0e018e;
    public static final int selected_track_count_desc = 0x7f0e018f;
    public static final int set_ringtone = 0x7f0e0190;
    public static final int set_timer_stop = 0x7f0e0191;
    public static final int setting = 0x7f0e0192;
    public static final int setting_stop_time = 0x7f0e0193;
    public static final int share_cancel_msg = 0x7f0e0194;
    /**
     * The two share_errcode_* fields are adjacent, at 0x0195 and 0x0196. share_error_msg follows
     * at 0x0197, because the underscore after "errcode" sorts the two codes first.
     */
    public static final int share_errcode_not_install_wx = 0x7f0e0195;
    public static final int share_errcode_unsupported_wx_version = 0x7f0e0196;
    public static final int share_error_msg = 0x7f0e0197;
    public static final int share_text_message = 0x7f0e0198;
    public static final int share_to_session = 0x7f0e0199;
    public static final int share_to_timeline = 0x7f0e019a;
    public static final int show_album = 0x7f0e019b;
    public static final int show_artist = 0x7f0e019c;
    public static final int show_file = 0x7f0e019d;
    public static final int show_song = 0x7f0e019e;
    public static final int show_style = 0x7f0e019f;
    public static final int shown_dir = 0x7f0e01a0;
    public static final int shuffle_off = 0x7f0e01a1;
    public static final int shuffle_on = 0x7f0e01a2;
    /**
     * The plan fields are spread out by name rather than grouped: a_month_vip is 0x0000,
     * a_year_vip 0x0001, six_months_vip 0x01a3 and three_months_vip 0x01f4.
     */
    public static final int six_months_vip = 0x7f0e01a3;
    public static final int song_compilation_title = 0x7f0e01a4;
    public static final int song_exist_in_playlist = 0x7f0e01a5;
    public static final int song_name = 0x7f0e01a6;
    public static final int song_name_invalid_toast = 0x7f0e01a7;
    public static final int song_no_available_for_paycache = 0x7f0e01a8;
    public static final int song_not_find = 0x7f0e01a9;
    public static final int song_wrong_file = 0x7f0e01aa;
    public static final int sort_by_album_name = 0x7f0e01ab;
    public static final int sort_by_name = 0x7f0e01ac;
    public static final int sort_by_saved_time = 0x7f0e01ad;
    public static final int sort_by_song_name = 0x7f0e01ae;
    public static final int sort_by_song_play_time = 0x7f0e01af;
    public static final int sort_by_song_score = 0x7f0e01b0;
    public static final int sort_by_song_update_time = 0x7f0e01b1;
    public static final int sort_by_track_name = 0x7f0e01b2;
    public static final int sort_title = 0x7f0e01b3;
    public static final int speak_out_your_music = 0x7f0e01b4;
    public static final int speaker = 0x7f0e01b5;
    public static final int standard_quality = 0x7f0e01b6;
    public static final int status_bar_notification_info_overflow = 0x7f0e01b7;
    public static final int storage_path_changed_content = 0x7f0e01b8;
    public static final int storage_path_changed_title = 0x7f0e01b9;
    public static final int storage_permission_desc = 0x7f0e01ba;
    public static final int str_cache_song_can_not_scratch = 0x7f0e01bb;
    public static final int str_can_not_edit_cache_song = 0x7f0e01bc;
    public static final int str_can_not_play = 0x7f0e01bd;
    public static final int str_can_not_play_message = 0x7f0e01be;
    public static final int str_clear_input = 0x7f0e01bf;
    public static final int str_clear_play_task = 0x7f0e01c0;
    public static final int str_del_btn = 0x7f0e01c1;
    public static final int str_del_cache_song_title = 0x7f0e01c2;
    public static final int str_del_cloud_music_message = 0x7f0e01c3;
    public static final int str_install_share_app = 0x7f0e01c4;
    public static final int str_install_share_app_fail = 0x7f0e01c5;
    public static final int str_light_button_hint = 0x7f0e01c6;
    public static final int str_long_click_search_local = 0x7f0e01c7;
    public static final int str_music_setting = 0x7f0e01c8;
    public static final int str_no_hot_song_right = 0x7f0e01c9;
    public static final int str_no_imei_no_recommend_songs = 0x7f0e01ca;
    public static final int str_play_list_can_not_end_with_slash = 0x7f0e01cb;
    public static final int str_play_list_create_fail = 0x7f0e01cc;
    public static final int str_search_button_hint = 0x7f0e01cd;
    public static final int str_sweet_prompt = 0x7f0e01ce;
    public static final int subscribe_collection = 0x7f0e01cf;
    public static final int subscription_collects_tag = 0x7f0e01d0;
    public static final int suggestion = 0x7f0e01d1;
    public static final int super_quality = 0x7f0e01d2;
    public static final int sure = 0x7f0e01d3;
    public static final int switch_mobile_network = 0x7f0e01d4;
    public static final int switching_songs_with_brightness_keys = 0x7f0e01d5;
    /**
     * Singular and plural tab names are separate neighbours: tab_album is 0x01d6 and tab_albums
     * 0x01d7, tab_artist is 0x01d8 and tab_artists 0x01d9, and later tab_song is 0x01e2 and
     * tab_songs 0x01e3. Each pair is two entries, not one.
     */
    public static final int tab_album = 0x7f0e01d6;
    public static final int tab_albums = 0x7f0e01d7;
    public static final int tab_artist = 0x7f0e01d8;
    public static final int tab_artists = 0x7f0e01d9;
    public static final int tab_cloud_music = 0x7f0e01da;
    public static final int tab_directory = 0x7f0e01db;
    public static final int tab_input_soft_description = 0x7f0e01dc;
    public static final int tab_input_voice_description = 0x7f0e01dd;
    public static final int tab_local_search = 0x7f0e01de;
    public static final int tab_more = 0x7f0e01df;
    public static final int tab_play_list = 0x7f0e01e0;
    public static final int tab_playlists = 0x7f0e01e1;
    public static final int tab_song = 0x7f0e01e2;
    public static final int tab_songs = 0x7f0e01e3;
    public static final int tab_style = 0x7f0e01e4;
    public static final int tablet_menu_item_files_title = 0x7f0e01e5;
    public static final int tablet_menu_item_local_song_title = 0x7f0e01e6;
    public static final int tablet_menu_item_online_song_title = 0x7f0e01e7;
    public static final int tablet_search_item_result_title = 0x7f0e01e8;
    public static final int tag_language = 0x7f0e01e9;
    public static final int tag_mood = 0x7f0e01ea;
    public static final int tag_recommend = 0x7f0e01eb;
    public static final int tag_scenes = 0x7f0e01ec;
    public static final int tag_school = 0x7f0e01ed;
    public static final int tag_style = 0x7f0e01ee;
    public static final int tag_theme = 0x7f0e01ef;
    public static final int text_share_album = 0x7f0e01f0;
    public static final int text_share_artist = 0x7f0e01f1;
    public static final int text_share_collect = 0x7f0e01f2;
    public static final int text_share_song = 0x7f0e01f3;
    public static final int three_months_vip = 0x7f0e01f4;
    public static final int time = 0x7f0e01f5;
    /**
     * One of the two fields declared out of value order. time_15m holds 0x01f7, and time_1_5h just
     * below it holds the lower 0x01f6. Sorted by value, the timer fields run time_1_5h, time_15m,
     * time_1h, time_2h, time_30m, which matches neither declaration order nor duration.
     */
    public static final int time_15m = 0x7f0e01f7;
    public static final int time_1_5h = 0x7f0e01f6;
    /**
     * Order resumes here. time_1h at 0x01f8 is position 502 plus two, the same rule as before the
     * swapped pair, so the swap moves no other value.
     */
    public static final int time_1h = 0x7f0e01f8;
    public static final int time_2h = 0x7f0e01f9;
    public static final int time_30m = 0x7f0e01fa;
    public static final int time_countdown = 0x7f0e01fb;
    public static final int time_idea_pills_file_delete_ensuer = 0x7f0e01fc;
    public static final int time_idea_pills_file_delete_image_tips = 0x7f0e01fd;
    public static final int time_idea_pills_file_delete_tips = 0x7f0e01fe;
    public static final int time_idea_pills_file_delete_video_tips = 0x7f0e01ff;
    public static final int time_no = 0x7f0e0200;
    public static final int tips_switching_songs_with_brightness_keys = 0x7f0e0201;
    public static final int tips_upgrade_smartisan_member = 0x7f0e0202;
    public static final int title_album = 0x7f0e0203;
    public static final int title_archive = 0x7f0e0204;
    public static final int title_area = 0x7f0e0205;
    public static final int title_collect_tag = 0x7f0e0206;
    public static final int title_daily_recommend = 0x7f0e0207;
    public static final int title_fragment_daily_recommend = 0x7f0e0208;
    public static final int title_introduction = 0x7f0e0209;
    public static final int title_lable = 0x7f0e020a;
    public static final int title_music_rank = 0x7f0e020b;
    public static final int title_music_vip = 0x7f0e020c;
    public static final int title_promotion_album = 0x7f0e020d;
    public static final int title_rank_list = 0x7f0e020e;
    public static final int toast_msg_drag_max_size = 0x7f0e020f;
    public static final int track = 0x7f0e0210;
    public static final int track_count = 0x7f0e0211;
    public static final int track_number_invalid_toast = 0x7f0e0212;
    public static final int track_number_invalid_toast2 = 0x7f0e0213;
    public static final int uncollect_album_dialog_title = 0x7f0e0214;
    public static final int uncollect_song_confirm = 0x7f0e0215;
    public static final int uncollect_song_dialog_title = 0x7f0e0216;
    public static final int unknown = 0x7f0e0217;
    public static final int unknown_artist = 0x7f0e0218;
    public static final int unknown_style = 0x7f0e0219;
    public static final int unlike_success_message = 0x7f0e021a;
    public static final int unsupport_voice_tips = 0x7f0e021b;
    public static final int unsupported_file = 0x7f0e021c;
    public static final int unsupported_stream = 0x7f0e021d;
    public static final int unsurport_enqueue_when_playing_radio = 0x7f0e021e;
    public static final int upgrade_smartisan_member = 0x7f0e021f;
    public static final int use_network_prompt_description = 0x7f0e0220;
    public static final int use_network_prompt_title = 0x7f0e0221;
    public static final int vip_center = 0x7f0e0222;
    public static final int vip_detail = 0x7f0e0223;
    public static final int vip_expiration_time = 0x7f0e0224;
    public static final int vip_finish_time = 0x7f0e0225;
    /**
     * vip_rights_1 to vip_rights_4 hold 0x0226 to 0x0229, and vip_rights_sub_1 to vip_rights_sub_4
     * hold 0x022b to 0x022e. vip_rights_detail sits between them at 0x022a. The sub entry for
     * number n is therefore its main entry plus 5, not plus 4: 0x0226 + 5 = 0x022b for
     * vip_rights_sub_1.
     */
    public static final int vip_rights_1 = 0x7f0e0226;
    public static final int vip_rights_2 = 0x7f0e0227;
    public static final int vip_rights_3 = 0x7f0e0228;
    public static final int vip_rights_4 = 0x7f0e0229;
    public static final int vip_rights_detail = 0x7f0e022a;
    public static final int vip_rights_sub_1 = 0x7f0e022b;
    public static final int vip_rights_sub_2 = 0x7f0e022c;
    public static final int vip_rights_sub_3 = 0x7f0e022d;
    public static final int vip_rights_sub_4 = 0x7f0e022e;
    /**
     * The twelve voice_command_* fields take one unbroken run, 0x022f through 0x023a, since no
     * other name sorts between them. voice_panel_text follows at 0x023b.
     */
    public static final int voice_command_add_to_playlist = 0x7f0e022f;
    public static final int voice_command_add_to_playqueue = 0x7f0e0230;
    public static final int voice_command_delete = 0x7f0e0231;
    public static final int voice_command_download = 0x7f0e0232;
    public static final int voice_command_failed = 0x7f0e0233;
    public static final int voice_command_like = 0x7f0e0234;
    public static final int voice_command_like_msg = 0x7f0e0235;
    public static final int voice_command_no_voice = 0x7f0e0236;
    public static final int voice_command_nothing = 0x7f0e0237;
    public static final int voice_command_share = 0x7f0e0238;
    public static final int voice_command_unlike = 0x7f0e0239;
    public static final int voice_command_unlike_msg = 0x7f0e023a;
    public static final int voice_panel_text = 0x7f0e023b;
    public static final int voice_search_hint = 0x7f0e023c;
    public static final int voice_tip = 0x7f0e023d;
    public static final int volume = 0x7f0e023e;
    public static final int wiredheadset = 0x7f0e023f;
    /**
     * The two xlistview footer hints are adjacent, normal at 0x0240 and ready at 0x0241. Only
     * year_invalid_toast and yunlog come after them.
     */
    public static final int xlistview_footer_hint_normal = 0x7f0e0240;
    public static final int xlistview_footer_hint_ready = 0x7f0e0241;
    public static final int year_invalid_toast = 0x7f0e0242;
    /**
     * Highest value, low half 0x0243, which is 579. The range 0x0000 to 0x0243 holds 580 numbers,
     * and the 578 fields plus the two skipped values 0x00a7 and 0x0136 account for all of them.
     */
    public static final int yunlog = 0x7f0e0243;
}
