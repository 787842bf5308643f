// Stand-in for the phone vendor's settings shim: gives the names of the vendor's system settings keys.
package mitara.api;

public class SettingsSmt {
    public static String get_VOLUME_LIMIT() { return "volume_limit"; }
    public static String get_POPCORN_SOUND() { return "popcorn_sound"; }
    public static String get_HIFI_ENABLE() { return "hifi_enable"; }
    public static String get_VOLUME_PANEL_MUTE_ENABLE() { return "volume_panel_mute_enable"; }
    public static String get_SCRATCHING_RECORDS() { return "scratching_records"; }
    public static String get_FACE_RECOGNITION_ENABLED() { return "face_recognition_enabled"; }
    public static String get_MUSIC_VOICE_SEARCH_BTN_ENABLED() { return "music_voice_search_btn_enabled"; }
}
