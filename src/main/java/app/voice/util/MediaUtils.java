/*
 * Helpers for media results: a duration formatter producing mm:ss and a comparator that orders
 * media structs by flag type.
 */
package app.voice.util;

import java.util.Comparator;

import mitara.app.voiceassistant.MediaStruct;

public class MediaUtils {

    // Formats a duration in milliseconds as mm:ss.
    public static String formatDuration(long duration) {
        long minuts = duration / (1000 * 60);
        String minutsS = "" + minuts;
        // The leftover milliseconds are padded to five digits and their first two are kept as
        // seconds. For 125000, minutes are 2, giving 02, and the rest, 5000, becomes 05000, so the
        // result is 02:05.
        long miao = (duration % (1000 * 60));
        String miaoS = "" + miao;
        // Pads only to two digits; 100 minutes or more keep every digit.
        if (minutsS.length() < 2) {
            minutsS = "0" + minuts;
        }
        if (miaoS.length() == 4) {
            miaoS = "0" + miao;
        } else if (miaoS.length() == 3) {
            miaoS = "00" + miao;
        } else if (miaoS.length() == 2) {
            miaoS = "000" + miao;
        } else if (miaoS.length() == 1) {
            miaoS = "0000" + miao;
        }
        return minutsS + ":" + miaoS.trim().substring(0, 2);
    }

    // Orders structs by flag type, highest first.
    public static Comparator<MediaStruct> flagComparator = new Comparator<MediaStruct>() {
        @Override
        public int compare(MediaStruct lhs, MediaStruct rhs) {
            if (lhs.mFlagType > rhs.mFlagType) {
                return -1;
            } else if (lhs.mFlagType < rhs.mFlagType) {
                return 1;
            } else {
                return 0;
            }
        }
    };

}
