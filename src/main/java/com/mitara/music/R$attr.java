/*
 * Lists the int IDs of attributes that layouts, styles and themes can set; an ID only names an
 * attribute, and its value is read at run time through calls such as
 * Context.obtainStyledAttributes or Theme.resolveAttribute. All fields are static final int
 * constants with type byte 0x03, and each one is one above the field before it. Because they are
 * compile-time constants, Java copies the numbers into every class that reads them, so those
 * classes must be recompiled whenever these values change.
 */
package com.mitara.music;

public final class R$attr
{
    public static final int alpha = 0x7f030000;
    public static final int alternativeTabContainer = 0x7f030001;
    public static final int check_handle_id = 0x7f030002;
    public static final int childSize = 0x7f030003;
    public static final int click_remove_id = 0x7f030004;
    public static final int collapsed_height = 0x7f030005;
    public static final int drag_enabled = 0x7f030006;
    public static final int drag_handle_id = 0x7f030007;
    public static final int drag_scroll_start = 0x7f030008;
    public static final int drag_start_mode = 0x7f030009;
    public static final int drop_animation_duration = 0x7f03000A;
    /**
     * Entries follow the byte order of their names, so fastScrollEnabled (0x0B) comes before the
     * four fastScroll drawables at 0x0C to 0x0F, since 'E' sorts ahead of 'H' and 'V'.
     */
    public static final int fastScrollEnabled = 0x7f03000B;
    public static final int fastScrollHorizontalThumbDrawable = 0x7f03000C;
    public static final int fastScrollHorizontalTrackDrawable = 0x7f03000D;
    public static final int fastScrollVerticalThumbDrawable = 0x7f03000E;
    public static final int fastScrollVerticalTrackDrawable = 0x7f03000F;
    public static final int fling_handle_id = 0x7f030010;
    public static final int float_alpha = 0x7f030011;
    public static final int float_background_color = 0x7f030012;
    public static final int font = 0x7f030013;
    public static final int fontProviderAuthority = 0x7f030014;
    public static final int fontProviderCerts = 0x7f030015;
    public static final int fontProviderFetchStrategy = 0x7f030016;
    public static final int fontProviderFetchTimeout = 0x7f030017;
    public static final int fontProviderPackage = 0x7f030018;
    public static final int fontProviderQuery = 0x7f030019;
    public static final int fontStyle = 0x7f03001A;
    public static final int fontVariationSettings = 0x7f03001B;
    public static final int fontWeight = 0x7f03001C;
    public static final int fromDegrees = 0x7f03001D;
    public static final int hoverAt = 0x7f03001E;
    public static final int ignore_recommend_height = 0x7f03001F;
    public static final int layoutManager = 0x7f030020;
    /**
     * leftHolderWidth (0x21) comes before left_icon_src (0x22) because uppercase 'H' sorts before
     * '_' in that byte order.
     */
    public static final int leftHolderWidth = 0x7f030021;
    public static final int left_icon_src = 0x7f030022;
    public static final int line_color = 0x7f030023;
    public static final int max_drag_scroll_speed = 0x7f030024;
    public static final int radius = 0x7f030025;
    public static final int radius_marginBottom = 0x7f030026;
    public static final int radius_marginLeft = 0x7f030027;
    public static final int radius_marginRight = 0x7f030028;
    public static final int radius_marginTop = 0x7f030029;
    public static final int recyclerViewStyle = 0x7f03002A;
    public static final int remove_animation_duration = 0x7f03002B;
    public static final int remove_enabled = 0x7f03002C;
    public static final int remove_mode = 0x7f03002D;
    public static final int reverseLayout = 0x7f03002E;
    public static final int right_icon_src = 0x7f03002F;
    public static final int slide_shuffle_speed = 0x7f030030;
    public static final int sort_enabled = 0x7f030031;
    public static final int spanCount = 0x7f030032;
    public static final int stackFromEnd = 0x7f030033;
    public static final int toDegrees = 0x7f030034;
    public static final int track_drag_sort = 0x7f030035;
    public static final int ttcIndex = 0x7f030036;
    public static final int use_default_controller = 0x7f030037;
    public static final int use_tablet_controller = 0x7f030038;
    public static final int x_scale = 0x7f030039;
    /**
     * y_scale at entry 0x3A = 58 closes the list, which gives 59 attribute IDs starting from
     * 0x7f030000.
     */
    public static final int y_scale = 0x7f03003A;

}
