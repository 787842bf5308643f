/*
 * Holds one boolean resource ID; read the flag with Resources.getBoolean, not from the field.
 */
package com.mitara.music;

public final class R$bool
{
    public static final int support_gapless_in_not_mp3 = 0x7f040000;

}
