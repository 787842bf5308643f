package app.music.util;

/** The audio file types a downloaded cloud track can have; the type is the file name's suffix. */
public enum AudioFormat {
    MP3(".mp3"), FLAC(".flac"), WAV(".wav"), APE(".ape");

    private final String type;

    AudioFormat(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
