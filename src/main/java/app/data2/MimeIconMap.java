/*
 * Maps audio MIME type strings to drawable resource ids for format badges. The table is filled
 * once in the constructor, and getMimeIcon looks up types by exact key; the ape and aiff badges
 * each serve two MIME strings.
 */
package app.data2;

import com.mitara.music.R;

import java.util.HashMap;

public class MimeIconMap {
    public HashMap<String, Integer> mimeIcons;

    public MimeIconMap() {
        initMimeIcons();
    }

    public final void initMimeIcons() {
        mimeIcons = new HashMap();
        mimeIcons.put("audio/alac", Integer.valueOf(R.drawable.ic_alac_logo));
        mimeIcons.put("audio/ape", Integer.valueOf(R.drawable.ic_ape_logo));
        mimeIcons.put("audio/flac", Integer.valueOf(R.drawable.ic_flac_logo));
        mimeIcons.put("audio/x-wav", Integer.valueOf(R.drawable.ic_wav_logo));
        mimeIcons.put("audio/x-mitara-cua", Integer.valueOf(R.drawable.ic_cua_logo));
        mimeIcons.put("audio/aiff", Integer.valueOf(R.drawable.ic_aiff_logo));
        mimeIcons.put("audio/x-ape", Integer.valueOf(R.drawable.ic_ape_logo));
        mimeIcons.put("audio/x-aiff", Integer.valueOf(R.drawable.ic_aiff_logo));
    }

    /**
     * Matching is exact and case-sensitive, so "audio/FLAC", an unlisted type or null gives -1.
     */
    public int getMimeIcon(String mimeType) {
        return !mimeIcons.containsKey(mimeType) ? -1 : mimeIcons.get(mimeType).intValue();
    }
}
