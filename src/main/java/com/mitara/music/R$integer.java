/*
 * Gives each integer resource an int ID with type byte 0x09, one above the field before it.
 * Resources.getInteger with the ID returns the number itself, and that number can differ by device
 * configuration when the resource has qualified variants.
 */
package com.mitara.music;

public final class R$integer
{
    public static final int card_flip_time_full = 0x7f090000;
    public static final int card_flip_time_half = 0x7f090001;
    public static final int collection_max_lines = 0x7f090002;
    public static final int delete_button_padding_left = 0x7f090003;
    /**
     * gridview_columns holds the ID 0x7f090004, entry 4, and not a column count; code that needs
     * the count must resolve it through getInteger.
     */
    public static final int gridview_columns = 0x7f090004;
    public static final int id3_popup_location_x = 0x7f090005;
    public static final int item_flip = 0x7f090006;
    public static final int lp_height = 0x7f090007;
    public static final int lp_table_height = 0x7f090008;
    public static final int lp_table_width = 0x7f090009;
    public static final int lp_width = 0x7f09000A;
    public static final int push_enter_exit_time = 0x7f09000B;
    public static final int quickbar_font_size = 0x7f09000C;
    public static final int quickbar_font_x = 0x7f09000D;
    public static final int quickbar_font_y = 0x7f09000E;
    public static final int quickbar_highlight_x = 0x7f09000F;
    public static final int quickbar_highlight_y = 0x7f090010;
    public static final int quickbar_iconme_x = 0x7f090011;
    public static final int quickbar_starting_x = 0x7f090012;
    /**
     * quickbar_width (0x13) sorts before quickbar_x (0x14), which sorts before quickbartable_width
     * (0x15), because 'w' precedes 'x' and '_' precedes 't'.
     */
    public static final int quickbar_width = 0x7f090013;
    public static final int quickbar_x = 0x7f090014;
    public static final int quickbartable_width = 0x7f090015;
    public static final int rank_change_width = 0x7f090016;
    public static final int rank_detail_change_width = 0x7f090017;
    public static final int screen_width = 0x7f090018;
    public static final int shadow_dy = 0x7f090019;
    public static final int shadow_radius = 0x7f09001A;
    public static final int soundBarOffset = 0x7f09001B;
    public static final int status_bar_notification_info_maxnum = 0x7f09001C;
    public static final int text_shaow = 0x7f09001D;
    /**
     * The last entry is 0x1E = 30, so the 31 IDs run from 0x7f090000 to 0x7f09001E.
     */
    public static final int user_name_max_lines = 0x7f09001E;

}
