/*
 * Holds the IDs of 70 style resources under type byte 0x0f, entries 0x00 to 0x45 (0 to 69) with no
 * gaps. The order follows character codes: 'A' to 'Z' (0x41 to 0x5A) sit below 'a' to 'z' (0x61 to
 * 0x7A), so the 54 names that start with a capital take entries 0 to 53 and the 16 lowercase names
 * take 54 to 69.
 */
package com.mitara.music;

/**
 * The 0x0f type byte keeps these IDs apart from other resource kinds: style entry 0 is 0x7f0f0000
 * while layout entry 0 is 0x7f0a0000, so two IDs with the same index still differ as ints.
 */
public final class R$style {
    public static final int AnimStyle = 0x7f0f0000;
    public static final int AodioActAnim = 0x7f0f0001;
    public static final int AodioActivityTheme = 0x7f0f0002;
    public static final int ApplicationTheme = 0x7f0f0003;
    public static final int AudioPlayerButton = 0x7f0f0004;
    public static final int AudioPlayerText = 0x7f0f0005;
    public static final int BaseActivityTheme = 0x7f0f0006;
    public static final int BottomActionBarItem = 0x7f0f0007;
    public static final int BottomActionBarText = 0x7f0f0008;
    public static final int CollectTagDialog = 0x7f0f0009;
    public static final int DialogPushAnim = 0x7f0f000a;
    public static final int DilogAnim = 0x7f0f000b;
    public static final int EditorTextStyle = 0x7f0f000c;
    public static final int FourByTwoMediaButton = 0x7f0f000d;
    public static final int GridViewTextItem = 0x7f0f000e;
    public static final int HalfText = 0x7f0f000f;
    public static final int HeaderText = 0x7f0f0010;
    public static final int LoginEditTextStyle = 0x7f0f0011;
    public static final int MenuDialogTheme = 0x7f0f0012;
    public static final int MmsDialogTheme = 0x7f0f0013;
    public static final int NetSearchBottomTextView = 0x7f0f0014;
    public static final int NetSearchMidTextView = 0x7f0f0015;
    public static final int NetSearchTextView = 0x7f0f0016;
    public static final int NetSearchTopTextView = 0x7f0f0017;
    public static final int PeakMeter = 0x7f0f0018;
    public static final int PlayHolderActivityAnimationStyle = 0x7f0f0019;
    public static final int PlayHolderActivityAnimationTheme = 0x7f0f001a;
    public static final int PlayListActivityTheme = 0x7f0f001b;
    public static final int RestoreCollectsButtonStyle = 0x7f0f001c;
    public static final int SearchActivityTheme = 0x7f0f001d;
    public static final int SearchBgTheme = 0x7f0f001e;
    public static final int SearchTabStyle = 0x7f0f001f;
    public static final int SettingItemGeneralStyle = 0x7f0f0020;
    public static final int SettingItemTipsStyle = 0x7f0f0021;
    public static final int SettingSubItemBottomStyle = 0x7f0f0022;
    public static final int SettingSubItemMidStyle = 0x7f0f0023;
    public static final int SettingSubItemSingleStyle = 0x7f0f0024;
    public static final int SettingSubItemTopStyle = 0x7f0f0025;
    public static final int SmartisanBlankViewStyle = 0x7f0f0026;
    public static final int StartActivityTheme = 0x7f0f0027;
    public static final int StatusBarButton = 0x7f0f0028;
    public static final int StatusBarText = 0x7f0f0029;
    public static final int TabSmartisanBlankViewStyle = 0x7f0f002a;
    public static final int TabletActivityTheme = 0x7f0f002b;
    public static final int TabletConfirmAlertDialogTheme = 0x7f0f002c;
    /**
     * TextAppearance_Compat_Notification (45) comes right after TabletConfirmAlertDialogTheme
     * (44): both start with 'T', and at the second character 'e' (0x65) sorts after 'a' (0x61).
     * The four longer TextAppearance_ names then follow at 46 to 49, since a name sorts before any
     * longer name it begins.
     */
    public static final int TextAppearance_Compat_Notification = 0x7f0f002d;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0f002e;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f002f;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0f0030;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0031;
    public static final int Theme_QuickQueue = 0x7f0f0032;
    public static final int WhiteBgTheme = 0x7f0f0033;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0f0034;
    public static final int Widget_Compat_NotificationActionText = 0x7f0f0035;
    /**
     * action_dialog_button is entry 0x36 (54), the first lowercase name. It follows
     * Widget_Compat_NotificationActionText at 53 because 'W' (0x57) is below 'a' (0x61).
     */
    public static final int action_dialog_button = 0x7f0f0036;
    public static final int allow3_bottom = 0x7f0f0037;
    public static final int allow3_middle = 0x7f0f0038;
    public static final int allow3_top = 0x7f0f0039;
    public static final int bottom_tabbar_style = 0x7f0f003a;
    public static final int bt_style = 0x7f0f003b;
    /**
     * id3InfoTag (0x3c, 60) precedes id3InfoValue (61) because 'T' (0x54) is below 'V' (0x56);
     * capitals inside a name shift its place just as they do at its start.
     */
    public static final int id3InfoTag = 0x7f0f003c;
    public static final int id3InfoValue = 0x7f0f003d;
    public static final int more_action_dialog_button = 0x7f0f003e;
    public static final int more_action_dialog_check_box = 0x7f0f003f;
    public static final int myapp_userinfo_icon_style = 0x7f0f0040;
    public static final int myapp_userinfo_name_style = 0x7f0f0041;
    public static final int myapp_userinfo_vertical_line_style = 0x7f0f0042;
    public static final int radio_progressbar = 0x7f0f0043;
    public static final int shadow = 0x7f0f0044;
    /**
     * This is the last style entry, 0x45 = 69; as a Java int, 0x7f0f0045 is 2131689472 + 69 =
     * 2131689541.
     */
    public static final int up_down_animation_theme = 0x7f0f0045;
}
