/*
 * Declares a table of named integer constants, one per layout measurement name, in a single final
 * class with no methods and no changing state. Callers only read these fields, and nothing here
 * runs or changes while the program runs. The values form one unbroken sequence that starts at
 * 0x7f060000 and rises by one per field in declaration order. A field's value is therefore the
 * base plus its zero-based position in the list. Every field is a static final int with a constant
 * initializer, so Java copies each number into the code that uses it at compile time instead of
 * reading this class when that code runs.
 */
package com.mitara.music;

/**
 * The class is final and holds only static fields, so there is no instance state to manage; the
 * default constructor still exists, but an instance would add nothing. Because the numbers are
 * inlined into using classes, changing or reordering a field here only reaches those classes once
 * they are recompiled. Until then they keep the old number, which may now belong to a different
 * name. Each field is a constant expression, and all values are distinct, so any of them can serve
 * as a case label in a switch without a duplicate-label error.
 */
public final class R$dimen {
    /**
     * This is the first entry and the base of the sequence, at offset zero. In decimal it is 127
     * times 16777216 plus 6 times 65536, which is 2131099648, well inside the positive int range.
     * Every later field equals this base plus its position. For example, album_art_width, the
     * fourth field, is base plus 3, which is 0x7f060003.
     */
    public final static int ad_banner_first_tag_spacing = 0x7f060000;
    public final static int ad_banner_second_tag_spacing = 0x7f060001;
    public final static int aib_width = 0x7f060002;
    public final static int album_art_width = 0x7f060003;
    public final static int album_btn_margin_left = 0x7f060004;
    public final static int album_cover_padding_right = 0x7f060005;
    public final static int album_cover_thick_height = 0x7f060006;
    /**
     * The value 0x7f060007 follows from position: this is the eighth field, so the offset is 7.
     * Inserting any new name above this line would push this value and every one after it up by
     * one.
     */
    public final static int album_cover_zone_layout = 0x7f060007;
    public final static int album_cover_zone_width = 0x7f060008;
    public final static int album_detail_album_name_size = 0x7f060009;
    public final static int album_detail_artist_size = 0x7f06000a;
    public final static int album_detail_footer_padding_bottom = 0x7f06000b;
    public final static int album_detail_header_height = 0x7f06000c;
    public final static int album_detail_image_margin_left = 0x7f06000d;
    public final static int album_detail_image_margin_top = 0x7f06000e;
    public final static int album_detail_text_margin_left = 0x7f06000f;
    /**
     * Three near-identical names sit together here: album_detail_text_margin_top, top1 and top2.
     * They are separate fields at offsets 0x10, 0x11 and 0x12, not aliases, so a caller picks one
     * by its exact name.
     */
    public final static int album_detail_text_margin_top = 0x7f060010;
    public final static int album_detail_text_margin_top1 = 0x7f060011;
    public final static int album_detail_text_margin_top2 = 0x7f060012;
    public final static int album_header_height = 0x7f060013;
    public final static int album_image_gig_back_heighter = 0x7f060014;
    public final static int album_image_margin_bottom = 0x7f060015;
    public final static int album_image_padding_right = 0x7f060016;
    public final static int album_list_item_image_height = 0x7f060017;
    public final static int album_list_item_image_width = 0x7f060018;
    public final static int album_list_item_padding = 0x7f060019;
    public final static int album_listview_item_margin_right = 0x7f06001a;
    /**
     * Distinct from album_listview_item_margintop on the next line. The two differ only by an
     * underscore, yet they hold 0x7f06001b and 0x7f06001c, so using one in place of the other
     * yields a different number.
     */
    public final static int album_listview_item_margin_top = 0x7f06001b;
    public final static int album_listview_item_margintop = 0x7f06001c;
    public final static int album_listview_item_padding = 0x7f06001d;
    public final static int album_name_padding = 0x7f06001e;
    /**
     * The capital L in this name is kept as written. The field takes offset 0x1f and the next two
     * album_opration fields take 0x20 and 0x21. Going from 0x1f to 0x20 carries only within the
     * low byte, so the step is still exactly one.
     */
    public final static int album_opration_zone_padding_Left = 0x7f06001f;
    public final static int album_opration_zone_padding_bottom = 0x7f060020;
    public final static int album_opration_zone_padding_right = 0x7f060021;
    public final static int album_play_type_divider_size = 0x7f060022;
    public final static int album_recyclerview_height = 0x7f060023;
    public final static int album_song_index_margin_left = 0x7f060024;
    public final static int album_song_index_padding_left = 0x7f060025;
    public final static int album_song_index_padding_right = 0x7f060026;
    public final static int album_song_index_width = 0x7f060027;
    public final static int album_text_margin_top = 0x7f060028;
    public final static int album_text_padding_left = 0x7f060029;
    public final static int album_track_item_padding_left = 0x7f06002a;
    public final static int alternative_tab_container_height = 0x7f06002b;
    /**
     * These alum_ fields are separate names from the album_ fields above, with their own offsets
     * 0x2c through 0x32. Callers reach them only by the spelling shown here.
     */
    public final static int alum_line_width = 0x7f06002c;
    public final static int alum_tile_paddingleft = 0x7f06002d;
    public final static int alum_tile_paddingtop = 0x7f06002e;
    public final static int alum_title_amrgin_right = 0x7f06002f;
    public final static int alum_title_padding_bottom = 0x7f060030;
    public final static int alum_title_padding_top1 = 0x7f060031;
    public final static int alum_title_padding_top2 = 0x7f060032;
    public final static int arc_padding_left = 0x7f060033;
    public final static int arc_padding_top = 0x7f060034;
    /**
     * The three arrow_ fields hold 0x35, 0x36 and 0x37 in the order height, marginTop, width.
     * Mixed-case names such as arrow_marginTop are just as valid here as the all-lowercase ones.
     */
    public final static int arrow_height = 0x7f060035;
    public final static int arrow_marginTop = 0x7f060036;
    public final static int arrow_width = 0x7f060037;
    public final static int artist_info_padding_left = 0x7f060038;
    public final static int artist_info_padding_top = 0x7f060039;
    public final static int artist_info_title_padding_top = 0x7f06003a;
    public final static int artist_name_padding = 0x7f06003b;
    /**
     * The audio_ run covers offsets 0x3c through 0x47, twelve consecutive fields.
     * audio_title_text_max_size and audio_title_text_size are different fields, one apart.
     */
    public final static int audio_controlbar_height = 0x7f06003c;
    public final static int audio_normal_text_size = 0x7f06003d;
    public final static int audio_padding_bottom = 0x7f06003e;
    public final static int audio_seekbar_offset = 0x7f06003f;
    public final static int audio_sound_seekbar_marggin = 0x7f060040;
    public final static int audio_textview2_paddingleft = 0x7f060041;
    public final static int audio_textview_paddingleft = 0x7f060042;
    public final static int audio_textview_width1 = 0x7f060043;
    public final static int audio_title_btn_padding = 0x7f060044;
    public final static int audio_title_height = 0x7f060045;
    public final static int audio_title_text_max_size = 0x7f060046;
    public final static int audio_title_text_size = 0x7f060047;
    public final static int banner_bottom_padding = 0x7f060048;
    public final static int banner_height = 0x7f060049;
    public final static int banner_margin_top = 0x7f06004a;
    public final static int banner_width = 0x7f06004b;
    public final static int big_radio_item_width = 0x7f06004c;
    public final static int bottom_action_bar_item_padding_left_right = 0x7f06004d;
    public final static int bottom_action_bar_item_width = 0x7f06004e;
    public final static int bottom_bar_shadow_height = 0x7f06004f;
    public final static int bt_album_info_margin = 0x7f060050;
    public final static int btn_margin_right = 0x7f060051;
    public final static int btn_radio_play_width = 0x7f060052;
    public final static int button_text_size = 0x7f060053;
    public final static int button_width = 0x7f060054;
    public final static int category_child_height = 0x7f060055;
    public final static int check_box_margin_left = 0x7f060056;
    public final static int checkbox_text_padding = 0x7f060057;
    public final static int cloud_list_padding_left = 0x7f060058;
    public final static int cloud_list_padding_right = 0x7f060059;
    public final static int collect_image_paddint_top = 0x7f06005a;
    public final static int collect_tag_text_size = 0x7f06005b;
    public final static int collect_text_padding_top = 0x7f06005c;
    public final static int common_padding_left = 0x7f06005d;
    /**
     * The compat_ group spans seven fields, offsets 0x5e to 0x64. Like every other field, each
     * value comes only from its place in the list; nothing in the name affects it.
     */
    public final static int compat_button_inset_horizontal_material = 0x7f06005e;
    public final static int compat_button_inset_vertical_material = 0x7f06005f;
    public final static int compat_button_padding_horizontal_material = 0x7f060060;
    public final static int compat_button_padding_vertical_material = 0x7f060061;
    public final static int compat_control_corner_material = 0x7f060062;
    public final static int compat_notification_large_icon_max_height = 0x7f060063;
    public final static int compat_notification_large_icon_max_width = 0x7f060064;
    /**
     * The four content_frame margins run Bottom, Left, Right, Top at offsets 0x65 to 0x68. A
     * caller that needs all four sides must read each field separately; no field here combines
     * them.
     */
    public final static int content_frame_marginBottom = 0x7f060065;
    public final static int content_frame_marginLeft = 0x7f060066;
    public final static int content_frame_marginRight = 0x7f060067;
    public final static int content_frame_marginTop = 0x7f060068;
    public final static int cover_size_in_sidebar = 0x7f060069;
    public final static int cue_image_padding_top = 0x7f06006a;
    public final static int daily_recommend_cover_width = 0x7f06006b;
    public final static int daily_recommend_height = 0x7f06006c;
    public final static int dialog_confirm_cancel_title_width = 0x7f06006d;
    public final static int dialog_delete_confirm_title_marginBottom = 0x7f06006e;
    public final static int dialog_delete_confirm_title_marginRight = 0x7f06006f;
    public final static int dialog_delete_confirm_title_width = 0x7f060070;
    public final static int dialog_delete_text_marginBottom = 0x7f060071;
    public final static int dir_track_page_padding = 0x7f060072;
    public final static int divider_line_size = 0x7f060073;
    public final static int dot_group_height = 0x7f060074;
    public final static int dot_group_margin_top = 0x7f060075;
    public final static int drawable_padding = 0x7f060076;
    public final static int editable_bar_title_max_width = 0x7f060077;
    public final static int editable_tab_height = 0x7f060078;
    public final static int editor_horizontal_margin = 0x7f060079;
    public final static int editor_horizontal_padding = 0x7f06007a;
    public final static int editor_small_vertical_margin = 0x7f06007b;
    public final static int empty_banner_padding_space = 0x7f06007c;
    public final static int empty_text1_margin_top = 0x7f06007d;
    public final static int empty_text1_size = 0x7f06007e;
    public final static int empty_text2_margin_top = 0x7f06007f;
    public final static int empty_text2_size = 0x7f060080;
    public final static int empty_text3_size = 0x7f060081;
    public final static int empty_text_padding = 0x7f060082;
    public final static int extra_bottom_padding = 0x7f060083;
    public final static int fake_song_margin_left = 0x7f060084;
    public final static int fake_song_playing_zone_layout = 0x7f060085;
    /**
     * The fastscroll_ trio holds offsets 0x86, 0x87 and 0x88. These values are sequence positions,
     * not lengths, so comparing two of them by size says nothing about thickness, margin or range.
     */
    public final static int fastscroll_default_thickness = 0x7f060086;
    public final static int fastscroll_margin = 0x7f060087;
    public final static int fastscroll_minimum_range = 0x7f060088;
    public final static int float_button_margin = 0x7f060089;
    public final static int float_cover_padding_left = 0x7f06008a;
    public final static int footer_height = 0x7f06008b;
    public final static int footer_padding = 0x7f06008c;
    public final static int footer_text_size = 0x7f06008d;
    public final static int genre_item_height = 0x7f06008e;
    public final static int gridview_horizontalSpacing = 0x7f06008f;
    public final static int gridview_image_height = 0x7f060090;
    public final static int gridview_image_padding_top = 0x7f060091;
    public final static int gridview_image_width = 0x7f060092;
    public final static int gridview_img_txt_padding = 0x7f060093;
    /**
     * The double c in ccontainer is part of the name as used. A separate
     * tab_gridview_item_ccontainer_height field exists further down at offset 0x19e, so the two
     * names resolve to different numbers.
     */
    public final static int gridview_item_ccontainer_height = 0x7f060094;
    public final static int gridview_item_ccontainer_marginleft = 0x7f060095;
    public final static int gridview_item_padding = 0x7f060096;
    public final static int gridview_item_size = 0x7f060097;
    public final static int gridview_margin = 0x7f060098;
    public final static int gridview_minheight = 0x7f060099;
    public final static int gridview_padding = 0x7f06009a;
    public final static int gridview_padding_left = 0x7f06009b;
    public final static int gridview_padding_top2 = 0x7f06009c;
    public final static int gridview_text_padding = 0x7f06009d;
    public final static int gridview_text_size = 0x7f06009e;
    public final static int gridview_verticalSpacing = 0x7f06009f;
    public final static int half_and_half_text_padding = 0x7f0600a0;
    public final static int header_text_padding = 0x7f0600a1;
    public final static int header_text_padding_left = 0x7f0600a2;
    /**
     * The two-letter name ib_height is used as it stands; its value 0x7f0600a3 is simply offset
     * 163, one past header_text_padding_left.
     */
    public final static int ib_height = 0x7f0600a3;
    public final static int id3_arrowXoffset = 0x7f0600a4;
    public final static int id3_disc_title_width = 0x7f0600a5;
    public final static int id3_tag_disc_height = 0x7f0600a6;
    public final static int id3_tag_disc_margin_right = 0x7f0600a7;
    /**
     * id3_tag_disc_width and id3_tag_disk_width on the next line are two fields, at offsets 0xa8
     * and 0xa9. Choosing the wrong spelling compiles without error but gives the neighbouring
     * number.
     */
    public final static int id3_tag_disc_width = 0x7f0600a8;
    public final static int id3_tag_disk_width = 0x7f0600a9;
    public final static int id3_tag_edit_view_text_size = 0x7f0600aa;
    public final static int id3_tag_genre_padding_right = 0x7f0600ab;
    public final static int id3_tag_genre_title_width = 0x7f0600ac;
    public final static int id3_tag_item_height = 0x7f0600ad;
    public final static int id3_tag_item_margin = 0x7f0600ae;
    public final static int id3_tag_item_width = 0x7f0600af;
    public final static int id3_tag_padding_left = 0x7f0600b0;
    public final static int id3_tag_padding_right = 0x7f0600b1;
    public final static int id3_tag_pop_width = 0x7f0600b2;
    public final static int id3_tag_pop_width_offset = 0x7f0600b3;
    public final static int id3_tag_title_padding_right = 0x7f0600b4;
    public final static int id3_tag_title_text_size = 0x7f0600b5;
    public final static int id3_tag_title_width = 0x7f0600b6;
    public final static int id3_tag_track_width = 0x7f0600b7;
    /**
     * id3_xoffset and id3_yoffset sit apart from id3_arrowXoffset at the top of this group. They
     * hold 0xb8 and 0xb9, while id3_arrowXoffset holds 0xa4.
     */
    public final static int id3_xoffset = 0x7f0600b8;
    public final static int id3_yoffset = 0x7f0600b9;
    public final static int info_page_album_name_size = 0x7f0600ba;
    public final static int info_page_second_line_margin = 0x7f0600bb;
    public final static int info_page_second_line_size = 0x7f0600bc;
    public final static int info_page_third_line_margin = 0x7f0600bd;
    public final static int info_page_third_line_size = 0x7f0600be;
    public final static int item_fill_album_arts_height = 0x7f0600bf;
    public final static int item_more_album_padding = 0x7f0600c0;
    public final static int item_more_album_width = 0x7f0600c1;
    public final static int item_text_maxwidth1 = 0x7f0600c2;
    public final static int item_text_maxwidth2 = 0x7f0600c3;
    public final static int item_text_width = 0x7f0600c4;
    /**
     * The three item_touch_helper_ fields take offsets 0xc5, 0xc6 and 0xc7. The escape velocity
     * and its maximum are separate entries, so code that reads one does not get the other.
     */
    public final static int item_touch_helper_max_drag_scroll_per_frame = 0x7f0600c5;
    public final static int item_touch_helper_swipe_escape_max_velocity = 0x7f0600c6;
    public final static int item_touch_helper_swipe_escape_velocity = 0x7f0600c7;
    /**
     * The iv_ fields pair heights and widths for the needle, radio cover and turntable at offsets
     * 0xc8 through 0xcd, with each height one below its matching width.
     */
    public final static int iv_needle_height = 0x7f0600c8;
    public final static int iv_needle_width = 0x7f0600c9;
    public final static int iv_radio_cover_height = 0x7f0600ca;
    public final static int iv_radio_cover_width = 0x7f0600cb;
    public final static int iv_turntable_height = 0x7f0600cc;
    public final static int iv_turntable_width = 0x7f0600cd;
    public final static int left_album_cover_musk_width = 0x7f0600ce;
    public final static int left_album_cover_width = 0x7f0600cf;
    public final static int list_icon_size_normal = 0x7f0600d0;
    public final static int list_item_music_height = 0x7f0600d1;
    public final static int list_item_music_padding_left = 0x7f0600d2;
    public final static int list_item_padding_left = 0x7f0600d3;
    public final static int list_item_padding_right = 0x7f0600d4;
    public final static int list_music_content_margin_left = 0x7f0600d5;
    public final static int list_music_content_margin_right = 0x7f0600d6;
    public final static int list_music_pic_width = 0x7f0600d7;
    public final static int list_music_song_padding_left = 0x7f0600d8;
    public final static int list_music_song_padding_right = 0x7f0600d9;
    public final static int list_music_songs_height = 0x7f0600da;
    public final static int list_music_title_max_width = 0x7f0600db;
    public final static int list_music_title_max_width_extra = 0x7f0600dc;
    public final static int list_separator_new_height = 0x7f0600dd;
    public final static int listview_dividerHeight = 0x7f0600de;
    public final static int listview_header_height = 0x7f0600df;
    public final static int listview_header_paddingleft = 0x7f0600e0;
    /**
     * listview_item_height is 0x7f0600e1 and listview_item_heighter is 0x7f0600e2. Both names are
     * kept, and the second is not derived from the first.
     */
    public final static int listview_item_height = 0x7f0600e1;
    public final static int listview_item_heighter = 0x7f0600e2;
    public final static int listview_item_image_height = 0x7f0600e3;
    public final static int listview_item_image_width = 0x7f0600e4;
    public final static int listview_item_line_two_paddingtop = 0x7f0600e5;
    public final static int listview_items_header_width = 0x7f0600e6;
    public final static int listview_items_margin_left = 0x7f0600e7;
    public final static int listview_items_margin_right = 0x7f0600e8;
    public final static int listview_items_margin_top = 0x7f0600e9;
    public final static int listview_items_margin_top1 = 0x7f0600ea;
    public final static int listview_items_padding_left_left1 = 0x7f0600eb;
    public final static int listview_items_padding_left_top = 0x7f0600ec;
    public final static int listview_items_textview_width = 0x7f0600ed;
    public final static int lrc_horizontal_padding = 0x7f0600ee;
    public final static int lrc_item_height = 0x7f0600ef;
    public final static int lv_item_shadow_width = 0x7f0600f0;
    /**
     * The max_ fields cover offsets 0xf1 to 0xfb. max_title_text_size and max_titleview_text_size
     * differ by 0x2 with max_title_view_width between them, so adjacency alone does not pair
     * names.
     */
    public final static int max_album_tag = 0x7f0600f1;
    public final static int max_artist_name = 0x7f0600f2;
    public final static int max_button_text_size = 0x7f0600f3;
    public final static int max_panel_height = 0x7f0600f4;
    public final static int max_playback_title = 0x7f0600f5;
    public final static int max_text_size_checkbox = 0x7f0600f6;
    public final static int max_time_picker_button_size = 0x7f0600f7;
    public final static int max_time_picker_margin_left = 0x7f0600f8;
    public final static int max_title_text_size = 0x7f0600f9;
    public final static int max_title_view_width = 0x7f0600fa;
    public final static int max_titleview_text_size = 0x7f0600fb;
    public final static int menuChildSize = 0x7f0600fc;
    /**
     * menuFromDegrees holds 0x7f0600fd and menuToDegrees holds 0x7f0600fe. These are positions in
     * the sequence; no angle value appears anywhere in this class.
     */
    public final static int menuFromDegrees = 0x7f0600fd;
    public final static int menuToDegrees = 0x7f0600fe;
    /**
     * min_panel_height is at offset 0xff, the last offset whose low byte fits in two hex digits.
     * The next field, minus_netmusic_layout_margintop, is 0x7f060100, offset 256. The carry moves
     * into the third hex digit, but the value still rises by exactly one.
     */
    public final static int min_panel_height = 0x7f0600ff;
    public final static int minus_netmusic_layout_margintop = 0x7f060100;
    public final static int minus_play_back_bar_height = 0x7f060101;
    public final static int minus_playback_bar_shadow_height = 0x7f060102;
    public final static int more_action_button_margin = 0x7f060103;
    public final static int more_action_download_button_margin = 0x7f060104;
    public final static int more_action_download_button_margin_top = 0x7f060105;
    public final static int more_action_download_button_top_margin = 0x7f060106;
    public final static int more_action_single_layout_height = 0x7f060107;
    public final static int more_add_playlist_padding = 0x7f060108;
    public final static int music_pic_height = 0x7f060109;
    public final static int music_pic_with = 0x7f06010a;
    public final static int music_tablet_song_tray_tab_margin = 0x7f06010b;
    public final static int nav_divider_height = 0x7f06010c;
    public final static int needle_shadow_lp_marggin_right = 0x7f06010d;
    public final static int net_gridview_vertical_spacing = 0x7f06010e;
    public final static int no_song_tray_width = 0x7f06010f;
    public final static int no_songs_needle_padding_top = 0x7f060110;
    /**
     * The notification_ block runs from offset 0x111 to 0x121, seventeen fields.
     * notification_top_pad and notification_top_pad_large_text are the last two and stay one
     * apart.
     */
    public final static int notification_action_icon_size = 0x7f060111;
    public final static int notification_action_text_size = 0x7f060112;
    public final static int notification_big_circle_margin = 0x7f060113;
    public final static int notification_content_margin_start = 0x7f060114;
    public final static int notification_control_btn_margin = 0x7f060115;
    public final static int notification_control_zone_padding = 0x7f060116;
    public final static int notification_large_icon_height = 0x7f060117;
    public final static int notification_large_icon_width = 0x7f060118;
    public final static int notification_main_column_padding_top = 0x7f060119;
    public final static int notification_media_narrow_margin = 0x7f06011a;
    public final static int notification_right_icon_size = 0x7f06011b;
    public final static int notification_right_side_padding_top = 0x7f06011c;
    public final static int notification_small_icon_background_padding = 0x7f06011d;
    public final static int notification_small_icon_size_as_large = 0x7f06011e;
    public final static int notification_subtext_size = 0x7f06011f;
    public final static int notification_top_pad = 0x7f060120;
    public final static int notification_top_pad_large_text = 0x7f060121;
    public final static int now_playing_header_height = 0x7f060122;
    public final static int null_listview_top1 = 0x7f060123;
    public final static int null_listview_top2_in_playlist_track = 0x7f060124;
    public final static int online_search_bar_marginleft = 0x7f060125;
    public final static int osborn_notication_album_size = 0x7f060126;
    /**
     * play_back_bar_height and play_back_bar_with_extra_space_height are 0x127 and 0x128. The two
     * play_back_content fields that follow repeat the pattern at 0x129 and 0x12a.
     */
    public final static int play_back_bar_height = 0x7f060127;
    public final static int play_back_bar_with_extra_space_height = 0x7f060128;
    public final static int play_back_content_height = 0x7f060129;
    public final static int play_back_content_with_extra_space_height = 0x7f06012a;
    public final static int play_list_check_box_margin_left = 0x7f06012b;
    public final static int play_list_check_box_margin_right = 0x7f06012c;
    public final static int play_width = 0x7f06012d;
    public final static int playback_action_more_margin = 0x7f06012e;
    public final static int playback_bar_text_width = 0x7f06012f;
    public final static int playback_control_padding_left = 0x7f060130;
    public final static int playback_listview_dividerHeight = 0x7f060131;
    public final static int playback_progressbar_text_size = 0x7f060132;
    public final static int playing_queue_text_size = 0x7f060133;
    /**
     * The stylus margin names are kept as written. playing_stylus_lp_marggin_right is 0x134 and
     * its _top partner is 0x135, while tablet_playing_stylus_lp_marggin_top further down is a
     * separate field at 0x1bf.
     */
    public final static int playing_stylus_lp_marggin_right = 0x7f060134;
    public final static int playing_stylus_lp_marggin_top = 0x7f060135;
    public final static int playlist_picker_offset = 0x7f060136;
    public final static int popup_bg_left_right_shadow_width = 0x7f060137;
    public final static int popup_window_shadow_radius = 0x7f060138;
    public final static int popwindow_search_selection_xoff = 0x7f060139;
    public final static int popwindow_search_selection_yoff = 0x7f06013a;
    public final static int prev_width = 0x7f06013b;
    public final static int promotion_album_cover_width = 0x7f06013c;
    public final static int quality_picker_item_size = 0x7f06013d;
    public final static int queue_rating_bar_height = 0x7f06013e;
    public final static int quick_context_line_height = 0x7f06013f;
    public final static int quickbar_number_width = 0x7f060140;
    public final static int quickbar_width = 0x7f060141;
    public final static int radio_anim_top_offset = 0x7f060142;
    public final static int radio_button_padding_bottom = 0x7f060143;
    public final static int radio_category_header_padding_left = 0x7f060144;
    public final static int radio_category_header_text_size = 0x7f060145;
    public final static int radio_cover_margin_top_in_1080_screen = 0x7f060146;
    public final static int rank_change_width = 0x7f060147;
    public final static int rank_cover_margin_left = 0x7f060148;
    /**
     * rank_detail_change on its own is 0x149. The three suffixed rank_detail_change_ fields take
     * 0x14a to 0x14c, so the bare name is not a group prefix that resolves to its members.
     */
    public final static int rank_detail_change = 0x7f060149;
    public final static int rank_detail_change_height = 0x7f06014a;
    public final static int rank_detail_change_margin_right = 0x7f06014b;
    public final static int rank_detail_change_width = 0x7f06014c;
    public final static int rank_detail_index = 0x7f06014d;
    public final static int rank_index_size = 0x7f06014e;
    public final static int rank_song_index_margin_left = 0x7f06014f;
    /**
     * The rating_bar_ fields at 0x150 to 0x154 are separate from the ratingbar_ pair at 0x155 and
     * 0x156. Both spellings exist side by side with different values.
     */
    public final static int rating_bar_height = 0x7f060150;
    public final static int rating_bar_margin_bottom = 0x7f060151;
    public final static int rating_bar_padding_left = 0x7f060152;
    public final static int rating_bar_padding_right = 0x7f060153;
    public final static int rating_bar_width = 0x7f060154;
    public final static int ratingbar_height = 0x7f060155;
    public final static int ratingbar_marginright = 0x7f060156;
    public final static int realtabcontent_margin_bottom = 0x7f060157;
    public final static int recent_call_padding_left = 0x7f060158;
    public final static int recommend_gridview_height = 0x7f060159;
    public final static int restore_btn_match_margin_bottom = 0x7f06015a;
    public final static int restore_status_bg_height = 0x7f06015b;
    public final static int restore_status_bg_top = 0x7f06015c;
    /**
     * The revone_ group holds eleven consecutive fields, 0x15d through 0x167. That equals 0x167
     * minus 0x15d plus one, which matches the eleven names listed.
     */
    public final static int revone_dialog_button_height = 0x7f06015d;
    public final static int revone_dialog_shadow_radius = 0x7f06015e;
    public final static int revone_dialog_title_height = 0x7f06015f;
    public final static int revone_global_dialog_content_width = 0x7f060160;
    public final static int revone_global_dialog_custom_view_minimum_width = 0x7f060161;
    public final static int revone_global_dialog_edit_padding = 0x7f060162;
    public final static int revone_global_dialog_view_spacing_bottom = 0x7f060163;
    public final static int revone_global_dialog_view_spacing_left = 0x7f060164;
    public final static int revone_global_dialog_view_spacing_right = 0x7f060165;
    public final static int revone_global_dialog_view_spacing_top = 0x7f060166;
    public final static int revone_global_dialog_width = 0x7f060167;
    public final static int right_album_cover_musk_width = 0x7f060168;
    public final static int right_album_cover_width = 0x7f060169;
    /**
     * The rl_ prefix is used as it stands; these three fields are 0x16a to 0x16c and sit directly
     * after the right_album_cover pair.
     */
    public final static int rl_album_cover_left_margin = 0x7f06016a;
    public final static int rl_album_cover_top_margin = 0x7f06016b;
    public final static int rl_album_cover_width = 0x7f06016c;
    public final static int router_padding_top = 0x7f06016d;
    public final static int router_zone_content_height = 0x7f06016e;
    public final static int router_zone_divider_margin_bottom = 0x7f06016f;
    public final static int router_zone_divider_margin_top = 0x7f060170;
    public final static int router_zone_options_margin = 0x7f060171;
    public final static int router_zone_text_size = 0x7f060172;
    public final static int saved_songs_items_margin_left = 0x7f060173;
    public final static int scale_size = 0x7f060174;
    public final static int scaled_height = 0x7f060175;
    public final static int screen_switch_left_margin = 0x7f060176;
    public final static int screen_switch_top_margin = 0x7f060177;
    /**
     * scroller_bottom_bound is 0x178 and scroller_top_bound is 0x179. Bottom gets the lower number
     * only because of its place in the list, not because of any bound it names.
     */
    public final static int scroller_bottom_bound = 0x7f060178;
    public final static int scroller_top_bound = 0x7f060179;
    public final static int search_bar_marginleft = 0x7f06017a;
    public final static int search_editor_padding_right = 0x7f06017b;
    public final static int search_page_bottom_padding1 = 0x7f06017c;
    public final static int search_page_bottom_padding2 = 0x7f06017d;
    public final static int search_result_marginright = 0x7f06017e;
    public final static int search_text_size = 0x7f06017f;
    public final static int search_type_popupwindow_width = 0x7f060180;
    public final static int second_banner_divder = 0x7f060181;
    public final static int second_banner_height = 0x7f060182;
    public final static int second_banner_horizontal_spacing = 0x7f060183;
    public final static int second_banner_vertical_spacing = 0x7f060184;
    public final static int second_banner_width = 0x7f060185;
    public final static int seek_bar_bottom_padding = 0x7f060186;
    public final static int seek_bar_top_padding = 0x7f060187;
    public final static int seekbar_padding = 0x7f060188;
    public final static int setting_bottom_extra_view_add_padding_height = 0x7f060189;
    public final static int settings_item_tips_margin_bottom = 0x7f06018a;
    public final static int settings_item_tips_margin_top = 0x7f06018b;
    public final static int settings_item_tips_text_size = 0x7f06018c;
    public final static int settings_item_title_left_margin = 0x7f06018d;
    /**
     * shadow_height at 0x18e is one of several shadow fields. bottom_bar_shadow_height,
     * titlebar_shadow_height and minus_playback_bar_shadow_height each hold their own value
     * elsewhere in the list.
     */
    public final static int shadow_height = 0x7f06018e;
    public final static int small_radio_item_height = 0x7f06018f;
    public final static int small_radio_item_text_size = 0x7f060190;
    public final static int smartlist_marginright = 0x7f060191;
    public final static int song_index_padding_left = 0x7f060192;
    public final static int song_index_padding_right = 0x7f060193;
    public final static int song_index_text_size = 0x7f060194;
    public final static int status_bar_album_art = 0x7f060195;
    public final static int status_bar_album_text2_top = 0x7f060196;
    public final static int status_bar_button_info_container_padding_left = 0x7f060197;
    /**
     * status_bar_height is 0x198 and status_bar_height_more is 0x199. The longer name follows
     * directly, so removing either would shift the other and every later field.
     */
    public final static int status_bar_height = 0x7f060198;
    public final static int status_bar_height_more = 0x7f060199;
    public final static int switch_title_padding_top = 0x7f06019a;
    /**
     * From here the tab_ fields run to 0x1b5. Many of them mirror an earlier name without the
     * prefix, such as tab_now_playing_header_height at 0x1a5 versus now_playing_header_height at
     * 0x122, and each pair holds two unrelated positions.
     */
    public final static int tab_bar_top_padding = 0x7f06019b;
    public final static int tab_browser_menu_height = 0x7f06019c;
    public final static int tab_fake_song_playing_zone_layout = 0x7f06019d;
    public final static int tab_gridview_item_ccontainer_height = 0x7f06019e;
    public final static int tab_gridview_minheight = 0x7f06019f;
    public final static int tab_layout_second_column_max_width = 0x7f0601a0;
    public final static int tab_layout_second_column_width = 0x7f0601a1;
    public final static int tab_layout_third_column_width = 0x7f0601a2;
    public final static int tab_layout_view_item_max_width = 0x7f0601a3;
    public final static int tab_left_width = 0x7f0601a4;
    public final static int tab_now_playing_header_height = 0x7f0601a5;
    public final static int tab_play_queue_btn_height = 0x7f0601a6;
    public final static int tab_play_queue_btn_width = 0x7f0601a7;
    public final static int tab_popup_activity_height = 0x7f0601a8;
    public final static int tab_popup_activity_width = 0x7f0601a9;
    public final static int tab_popup_window_dialog_width = 0x7f0601aa;
    public final static int tab_promotion_album_cover_width = 0x7f0601ab;
    public final static int tab_recommend_gridview_height = 0x7f0601ac;
    public final static int tab_router_padding_top = 0x7f0601ad;
    public final static int tab_settings_btn_x_offset = 0x7f0601ae;
    public final static int tab_settings_btn_y_offset = 0x7f0601af;
    public final static int tab_switcher_layout_height = 0x7f0601b0;
    public final static int tab_title_height = 0x7f0601b1;
    public final static int tab_tray_margin_left = 0x7f0601b2;
    public final static int tab_tray_margin_top = 0x7f0601b3;
    /**
     * tab_tray_margin_top_4K follows tab_tray_margin_top at 0x1b4 versus 0x1b3. The suffix makes
     * it a separate field with its own number.
     */
    public final static int tab_tray_margin_top_4K = 0x7f0601b4;
    public final static int tab_turntable_fl_margin_top = 0x7f0601b5;
    public final static int tabbar_daily_recommend_margin_top = 0x7f0601b6;
    public final static int tabbar_height = 0x7f0601b7;
    public final static int tabbar_margin_no_line = 0x7f0601b8;
    public final static int tabbar_margin_with_line = 0x7f0601b9;
    public final static int tabbar_padding_left = 0x7f0601ba;
    public final static int tabbar_padding_right = 0x7f0601bb;
    public final static int tabbar_text_size = 0x7f0601bc;
    public final static int tablet_empty_playing_stylus_lp_marggin_top = 0x7f0601bd;
    public final static int tablet_iv_needle_height = 0x7f0601be;
    public final static int tablet_playing_stylus_lp_marggin_top = 0x7f0601bf;
    /**
     * The text_size_ group covers 0x1c0 to 0x1cd, fourteen fields. These are sequence numbers, so
     * their numeric order carries no meaning about smaller or larger text.
     */
    public final static int text_size_act_title = 0x7f0601c0;
    public final static int text_size_better = 0x7f0601c1;
    public final static int text_size_checkbox = 0x7f0601c2;
    public final static int text_size_extra_micro = 0x7f0601c3;
    public final static int text_size_large = 0x7f0601c4;
    public final static int text_size_list_app_title = 0x7f0601c5;
    public final static int text_size_lryric = 0x7f0601c6;
    public final static int text_size_medium = 0x7f0601c7;
    public final static int text_size_micro = 0x7f0601c8;
    public final static int text_size_music_result_item_album_name = 0x7f0601c9;
    public final static int text_size_music_result_item_music_name = 0x7f0601ca;
    public final static int text_size_result_item_summary = 0x7f0601cb;
    public final static int text_size_small = 0x7f0601cc;
    public final static int text_size_yun = 0x7f0601cd;
    public final static int time_picker_button_size = 0x7f0601ce;
    public final static int time_picker_margin_left = 0x7f0601cf;
    public final static int time_picker_text_size = 0x7f0601d0;
    public final static int time_picker_text_size_hight = 0x7f0601d1;
    public final static int title_album_max_width = 0x7f0601d2;
    /**
     * title_bar_height is 0x7f0601d3, while titlebar_height further down is 0x7f0601d9. The two
     * names differ only by an underscore but are six positions apart.
     */
    public final static int title_bar_height = 0x7f0601d3;
    public final static int title_button_max_width = 0x7f0601d4;
    public final static int title_height = 0x7f0601d5;
    public final static int title_text_size = 0x7f0601d6;
    public final static int title_view_height = 0x7f0601d7;
    public final static int title_view_max_width = 0x7f0601d8;
    public final static int titlebar_height = 0x7f0601d9;
    public final static int titlebar_margin = 0x7f0601da;
    public final static int titlebar_radiobutton_width = 0x7f0601db;
    public final static int titlebar_shadow_height = 0x7f0601dc;
    /**
     * The top_img_ fields hold left and right sets of left, right and top at 0x1dd to 0x1e2, three
     * per side in that order.
     */
    public final static int top_img_left_left = 0x7f0601dd;
    public final static int top_img_left_right = 0x7f0601de;
    public final static int top_img_left_top = 0x7f0601df;
    public final static int top_img_right_left = 0x7f0601e0;
    public final static int top_img_right_right = 0x7f0601e1;
    public final static int top_img_right_top = 0x7f0601e2;
    public final static int track_text_padding_bottom = 0x7f0601e3;
    public final static int tray_margin_left = 0x7f0601e4;
    public final static int tray_margin_top = 0x7f0601e5;
    public final static int tray_width = 0x7f0601e6;
    public final static int turntable_fl_margin_top = 0x7f0601e7;
    public final static int turntable_height = 0x7f0601e8;
    public final static int turntable_width = 0x7f0601e9;
    public final static int tv_recommend_me_btn_x_offset = 0x7f0601ea;
    public final static int tv_shuffle_play_max_width = 0x7f0601eb;
    public final static int user_icon_width = 0x7f0601ec;
    /**
     * The vip_ block runs from 0x1ed to 0x1fb, fifteen fields. vip_center_user_icon_size and
     * user_icon_width at 0x1ec are separate entries.
     */
    public final static int vip_center_divider_height = 0x7f0601ed;
    public final static int vip_center_item_button_bg_right_padding = 0x7f0601ee;
    public final static int vip_center_item_height = 0x7f0601ef;
    public final static int vip_center_rights_item_height = 0x7f0601f0;
    public final static int vip_center_rights_sub_text_size = 0x7f0601f1;
    public final static int vip_center_rights_text_size = 0x7f0601f2;
    public final static int vip_center_sub_text_size = 0x7f0601f3;
    public final static int vip_center_text_size = 0x7f0601f4;
    public final static int vip_center_user_icon_margin_top = 0x7f0601f5;
    public final static int vip_center_user_icon_padding = 0x7f0601f6;
    public final static int vip_center_user_icon_size = 0x7f0601f7;
    public final static int vip_center_user_name_margin_top = 0x7f0601f8;
    public final static int vip_center_vip_info_layout_height = 0x7f0601f9;
    public final static int vip_type_item_padding_horizontal = 0x7f0601fa;
    public final static int vip_type_item_padding_vertical = 0x7f0601fb;
    public final static int voice_result_height = 0x7f0601fc;
    public final static int voice_result_marginTop = 0x7f0601fd;
    public final static int voice_wave_width = 0x7f0601fe;
    /**
     * volume_icon_left_margin is 0x1ff and the following volume_icon_right_margin is 0x200. This
     * is the second carry in the sequence, and it is still a step of one.
     */
    public final static int volume_icon_left_margin = 0x7f0601ff;
    public final static int volume_icon_right_margin = 0x7f060200;
    /**
     * This last entry is at offset 0x201, which is 513, so the class declares 514 fields counting
     * from the base at offset zero. Its decimal value is 2131100161, still positive. A field added
     * after it in the same pattern would take 0x7f060202 without moving any earlier value.
     */
    public final static int xiami_rank_list_height = 0x7f060201;
}
