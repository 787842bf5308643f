/*
 * Holds the IDs of 42 raw resources under type byte 0x0d, entries 0x00 to 0x29 (0 to 41) with no
 * gaps. The index follows the character order of the names, not the numbers inside them, so a
 * name's digits cannot be turned into its ID by arithmetic.
 */
package com.mitara.music;

public final class R$raw {
    public static final int a_1 = 0x7f0d0000;
    public static final int a_10 = 0x7f0d0001;
    public static final int a_11 = 0x7f0d0002;
    public static final int a_12 = 0x7f0d0003;
    public static final int a_13 = 0x7f0d0004;
    public static final int a_14 = 0x7f0d0005;
    public static final int a_15 = 0x7f0d0006;
    public static final int a_16 = 0x7f0d0007;
    public static final int a_17 = 0x7f0d0008;
    public static final int a_18 = 0x7f0d0009;
    public static final int a_19 = 0x7f0d000a;
    /**
     * a_2 is entry 11, not 1. a_1 is 0, and a_10 to a_19, which all begin with a_1, fill 1 to 10.
     * Stepping through a_1 to a_20 therefore needs the fields listed one by one, not a base plus
     * n.
     */
    public static final int a_2 = 0x7f0d000b;
    public static final int a_20 = 0x7f0d000c;
    public static final int a_3 = 0x7f0d000d;
    public static final int a_4 = 0x7f0d000e;
    public static final int a_5 = 0x7f0d000f;
    public static final int a_6 = 0x7f0d0010;
    public static final int a_7 = 0x7f0d0011;
    public static final int a_8 = 0x7f0d0012;
    public static final int a_9 = 0x7f0d0013;
    public static final int cancel = 0x7f0d0014;
    public static final int collect = 0x7f0d0015;
    public static final int y_10_01 = 0x7f0d0016;
    public static final int y_11_01 = 0x7f0d0017;
    public static final int y_12_01 = 0x7f0d0018;
    public static final int y_13_01 = 0x7f0d0019;
    public static final int y_14_01 = 0x7f0d001a;
    public static final int y_15_01 = 0x7f0d001b;
    public static final int y_16_01 = 0x7f0d001c;
    public static final int y_17_01 = 0x7f0d001d;
    public static final int y_18_01 = 0x7f0d001e;
    public static final int y_19_01 = 0x7f0d001f;
    /**
     * y_1_01 is entry 32, after y_19_01 at 31, because the digit '9' (0x39) sorts below '_'
     * (0x5F).
     */
    public static final int y_1_01 = 0x7f0d0020;
    public static final int y_20_01 = 0x7f0d0021;
    public static final int y_2_01 = 0x7f0d0022;
    public static final int y_3_01 = 0x7f0d0023;
    public static final int y_4_01 = 0x7f0d0024;
    public static final int y_5_01 = 0x7f0d0025;
    public static final int y_6_01 = 0x7f0d0026;
    public static final int y_7_01 = 0x7f0d0027;
    public static final int y_8_01 = 0x7f0d0028;
    public static final int y_9_01 = 0x7f0d0029;
}
