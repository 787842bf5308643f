package com.mitara.music;

import java.io.File;

import app.music.MusicConstants;

/** Values shared by the older library screens. */
public final class Constants {
    /** MediaStore audio rows that count as music. */
    public static final String AUDIO_CONDITION = "is_music = 1";
    /** Folder of downloaded cloud music, beside the buffer folder; ends with a separator. */
    public static final String CLOUD_MUSIC_PATH = new File(MusicConstants.BUFFER_DIR).getParent() + "/cloud/";

    private Constants() {
    }
}
