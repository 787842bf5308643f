/*
 * Gives each animation resource an int ID that code passes to Android calls expecting an animation
 * resource, such as AnimationUtils.loadAnimation; the field holds no animation itself.
 */
package com.mitara.music;

public final class R$anim
{
    public static final int eye_close_anim = 0x7f010000;
    public static final int eye_open_anim = 0x7f010001;
    public static final int fade_in = 0x7f010002;
    public static final int fade_out = 0x7f010003;
    public static final int list_anim_layout = 0x7f010004;
    public static final int no_action = 0x7f010005;
    public static final int out_to_bottom = 0x7f010006;
    public static final int push_down_in = 0x7f010007;
    public static final int push_down_in_and_alpha = 0x7f010008;
    public static final int push_down_in_small = 0x7f010009;
    /**
     * push_down_out = 0x7f01000A reads as package byte 0x7f, type byte 0x01 and entry index
     * 0x000A, which is 10 when eye_close_anim counts as 0.
     */
    public static final int push_down_out = 0x7f01000A;
    public static final int push_down_out_small = 0x7f01000B;
    public static final int push_down_out_with_alpha = 0x7f01000C;
    public static final int push_up_in = 0x7f01000D;
    public static final int push_up_in_small = 0x7f01000E;
    public static final int push_up_out_small = 0x7f01000F;

}
