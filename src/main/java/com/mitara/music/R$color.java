/*
 * Gives each color resource an int ID with type byte 0x05, one above the field before it, in the
 * byte order of the names. The ID is not a color: Resources.getColor or ContextCompat.getColor
 * turns it into an ARGB value, and getColorStateList returns the state-dependent form where the
 * resource defines one. Handing the raw field to a setter that takes a color int paints the ID's
 * bits as a color instead of looking the color up.
 */
package com.mitara.music;

public final class R$color
{
    /**
     * ad_banner_divder is entry 0, so 0x7f050000 is the lowest color ID; because the type byte
     * differs, no color ID here equals any anim, array, attr, bool or integer ID in this package.
     */
    public static final int ad_banner_divder = 0x7f050000;
    public static final int artist_info_detail_color = 0x7f050001;
    public static final int artist_info_title_color = 0x7f050002;
    public static final int background_dark = 0x7f050003;
    public static final int black_yun = 0x7f050004;
    public static final int bottom_line = 0x7f050005;
    public static final int bright_foreground_disabled = 0x7f050006;
    public static final int browser_history_item_title_color = 0x7f050007;
    public static final int btn_text_color_blue = 0x7f050008;
    public static final int btn_text_color_blue_pressed = 0x7f050009;
    /**
     * btn_text_color_red = 0x7f05000A decodes as entry 10, counting ad_banner_divder as 0; its
     * _pressed sibling follows at 11 because a longer name sorts after a name that is its own
     * prefix.
     */
    public static final int btn_text_color_red = 0x7f05000A;
    public static final int btn_text_color_red_pressed = 0x7f05000B;
    public static final int btn_text_color_selector = 0x7f05000C;
    public static final int button_text_color = 0x7f05000D;
    public static final int color_wave = 0x7f05000E;
    public static final int complete_album_arts_bg = 0x7f05000F;
    public static final int complete_album_arts_divider = 0x7f050010;
    public static final int conversation_searchbar_text_hint_color = 0x7f050011;
    public static final int cover_background_color = 0x7f050012;
    public static final int divider_line_color = 0x7f050013;
    public static final int download_big = 0x7f050014;
    public static final int download_big2 = 0x7f050015;
    public static final int download_small = 0x7f050016;
    public static final int download_small2 = 0x7f050017;
    public static final int editor_hint_text_color = 0x7f050018;
    public static final int editor_text_color = 0x7f050019;
    public static final int expand_textview_color = 0x7f05001A;
    public static final int footer_text_color = 0x7f05001B;
    public static final int genre_divider_color = 0x7f05001C;
    /**
     * gray (0x1D), gray_color (0x1E) and gray_null (0x1F) follow the same rule: a name sorts
     * before every longer name it begins, and 'c' sorts before 'n'.
     */
    public static final int gray = 0x7f05001D;
    public static final int gray_color = 0x7f05001E;
    public static final int gray_null = 0x7f05001F;
    public static final int gridview_first_text_color = 0x7f050020;
    public static final int gridview_second_text_color = 0x7f050021;
    public static final int header_item_text_color_selector = 0x7f050022;
    public static final int highlight_text_color = 0x7f050023;
    public static final int id3_tag_edit_text_color = 0x7f050024;
    public static final int id3_tag_title_text_color = 0x7f050025;
    public static final int info_page_album_name_color = 0x7f050026;
    public static final int info_page_second_line_color = 0x7f050027;
    public static final int info_page_title_color = 0x7f050028;
    public static final int light_bar_color = 0x7f050029;
    public static final int list_item_first_line = 0x7f05002A;
    public static final int list_item_second_line = 0x7f05002B;
    /**
     * list_text_color_medium and list_text_color_small take 0x2C and 0x2D, ahead of
     * list_view_divider_color (0x2E), because 't' sorts before 'v'.
     */
    public static final int list_text_color_medium = 0x7f05002C;
    public static final int list_text_color_small = 0x7f05002D;
    /**
     * list_view_divider_color (0x2E) comes before listview_divider_color (0x2F) because the fifth
     * character '_' sorts before 'v'; listview_divider_color2 then follows at 0x30.
     */
    public static final int list_view_divider_color = 0x7f05002E;
    public static final int listview_divider_color = 0x7f05002F;
    public static final int listview_divider_color2 = 0x7f050030;
    /**
     * lrc_highlight is entry 0x31 = 49, so its ID is 0x7f050000 + 49 = 0x7f050031, the same offset
     * rule that every field here obeys.
     */
    public static final int lrc_highlight = 0x7f050031;
    public static final int lrc_normal_color = 0x7f050032;
    public static final int music_result_item_songs_color = 0x7f050033;
    public static final int music_result_item_text_summary_color = 0x7f050034;
    public static final int nav_list_block_line = 0x7f050035;
    public static final int nav_list_line = 0x7f050036;
    public static final int nav_select_color = 0x7f050037;
    public static final int net_playlist = 0x7f050038;
    public static final int netmusic_bg = 0x7f050039;
    public static final int notification_action_color_filter = 0x7f05003A;
    public static final int notification_icon_bg_color = 0x7f05003B;
    public static final int play_back_grid_dialog_line_color = 0x7f05003C;
    public static final int playing_queue_color = 0x7f05003D;
    public static final int quality_picker_item_text_colorlist = 0x7f05003E;
    public static final int radio_item_pressed_color = 0x7f05003F;
    public static final int rank_index_text_color = 0x7f050040;
    public static final int recognize_sub_tip_color = 0x7f050041;
    public static final int result_item_contact_number_text_color = 0x7f050042;
    public static final int result_item_text_color = 0x7f050043;
    public static final int rights_detail_page_color = 0x7f050044;
    public static final int ripple_material_light = 0x7f050045;
    public static final int router_default_color = 0x7f050046;
    public static final int router_selected_color = 0x7f050047;
    public static final int search_cancel_color = 0x7f050048;
    public static final int search_selection_background_normal = 0x7f050049;
    public static final int search_selection_background_pressed = 0x7f05004A;
    public static final int search_tab_text_color = 0x7f05004B;
    public static final int search_text_color = 0x7f05004C;
    public static final int searchbar_text_hint_color = 0x7f05004D;
    public static final int searchbar_text_hint_disable_color = 0x7f05004E;
    public static final int secondary_text_default_material_light = 0x7f05004F;
    public static final int setting_item_tips_color = 0x7f050050;
    public static final int setting_tip_color = 0x7f050051;
    public static final int shaow_black = 0x7f050052;
    public static final int small_radio_item_text_color = 0x7f050053;
    public static final int song_description_color = 0x7f050054;
    public static final int song_index_text_color = 0x7f050055;
    public static final int status_bar_color_dialog = 0x7f050056;
    public static final int status_bar_color_music_main = 0x7f050057;
    public static final int sub_title_text_color = 0x7f050058;
    public static final int tab_first_column_bg_color = 0x7f050059;
    public static final int text_color_black_and_red_selector = 0x7f05005A;
    public static final int text_color_tablet_item_selector = 0x7f05005B;
    /**
     * The three white_and_black selectors at 0x5C, 0x5D and 0x5E sort by the byte after 'black':
     * '1' and '2' both come before '_'. The gray pair at 0x5F and 0x60 follows the same order.
     */
    public static final int text_color_white_and_black1_selector = 0x7f05005C;
    public static final int text_color_white_and_black2_selector = 0x7f05005D;
    public static final int text_color_white_and_black_selector = 0x7f05005E;
    public static final int text_color_white_and_gray1_selector = 0x7f05005F;
    public static final int text_color_white_and_gray_selector = 0x7f050060;
    public static final int title_color = 0x7f050061;
    public static final int title_down_color = 0x7f050062;
    public static final int title_text_color = 0x7f050063;
    public static final int top_text_color = 0x7f050064;
    public static final int track_name_color = 0x7f050065;
    public static final int transparent = 0x7f050066;
    public static final int transparent_black = 0x7f050067;
    public static final int vip_center_divider_color = 0x7f050068;
    public static final int vip_center_sub_text_color = 0x7f050069;
    public static final int vip_center_text_color = 0x7f05006A;
    public static final int voice_mask = 0x7f05006B;
    public static final int voice_music_result_item_songs_color = 0x7f05006C;
    public static final int voice_result_item_text_color = 0x7f05006D;
    public static final int voice_text_color = 0x7f05006E;
    public static final int voice_top_text_color = 0x7f05006F;
    /**
     * white sits at entry 0x70 = 112, so a lookup for 0x7f050070 must find a color there in the
     * package's resource table; an ID with no entry makes Resources throw
     * Resources.NotFoundException.
     */
    public static final int white = 0x7f050070;
    /**
     * The last entry is 0x71 = 113, so the color IDs span 0x7f050000 to 0x7f050071, 114 in all.
     */
    public static final int xiami_web_view_bg_color = 0x7f050071;

}
