// Stand-in for the phone vendor's shim over its cue-track table: column names and the table's content Uri.
package mitara.api;

import android.net.Uri;

public class CuaInfoSmt {
    public static String get_ORIG_AUDIO_ID() { return "orig_audio_id"; }
    public static String get_AUDIO_ID() { return "audio_id"; }
    public static String get_START_POSITION() { return "start_position"; }
    public static Uri get_EXTERNAL_CONTENT_URI() { return Uri.parse("content://cua/external/cua"); }
}
