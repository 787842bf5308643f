/*
 * Maps each array resource to its int ID, which is resolved through the Resources array method
 * that matches how that array is declared, such as getStringArray or obtainTypedArray.
 */
package com.mitara.music;

public final class R$array
{
    public static final int data_tracker_tab_switch_click_index = 0x7f020000;
    public static final int genre_list = 0x7f020001;
    public static final int meradio_default_names = 0x7f020002;
    public static final int mood_important_radio_list = 0x7f020003;
    public static final int radio_category_list = 0x7f020004;
    public static final int recommend_important_radio_list = 0x7f020005;
    public static final int scene_important_radio_list = 0x7f020006;
    public static final int search_source_list = 0x7f020007;
    public static final int search_type_list = 0x7f020008;
    public static final int style_important_radio_list = 0x7f020009;
    /**
     * The last entry sits at index 0x0A, so the IDs run from 0x7f020000 through 0x7f02000A, eleven
     * in all.
     */
    public static final int titlebar_array = 0x7f02000A;

}
