/*
 * Plain JUnit test, without Robolectric. It writes a minimal MP3 with a lyric tag through
 * jaudiotagger and checks that getLyric returns the tag text unchanged, time tag included, and
 * returns null for a missing file.
 */
package app.lyric;

import static org.junit.Assert.assertEquals;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

public class Mp3LyricExtracterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheEmbeddedLyric() throws Exception {
        // Ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each).
        File mp3 = tmp.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            for (int i = 0; i < 10; i++) {
                // Each frame is 417 zero bytes with the three header bytes in front, so the ten
                // frames make a 4170-byte file.
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                out.write(frame);
            }
        }
        AudioFile audio = AudioFileIO.read(mp3);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.LYRICS, "[00:01.00]first line");
        // commit writes the tag into the file on disk, which getLyric then reads back by path.
        audio.commit();

        assertEquals("[00:01.00]first line", new Mp3LyricExtracter().getLyric(mp3.getPath()));
        assertEquals(null, new Mp3LyricExtracter().getLyric(new File(tmp.getRoot(), "missing.mp3").getPath()));
    }
}
