/*
 * Robolectric tests of where LyricLoader finds a track's lyric: a lyrics tag in the audio file, an
 * .lrc file beside the track, or the online catalogue by song id. They also test the charset
 * detection for .lrc files. Each test builds its files in a temporary folder and reads the first
 * LyricFile the loader emits.
 */
package app.data2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.lyrics.LyricFile;

import com.ixderex.music.onlinedata.ServiceUrls;
import com.mitara.music.entity.Track;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class LyricLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The local tests pass a netSongId of 0; only the catalogue test passes a real song id.
     */
    private Track track(File file, long netSongId) {
        Track track = new Track();
        track.setPath(file.getPath());
        track.setTrackName("Snow Field");
        track.setArtistName("Lin Qing");
        track.setNetSongId(netSongId);
        return track;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** A .lrc in GBK whose first 1 KB holds one Chinese line and whose next 1 KB is plain ASCII. */
    private File gbkLyric(File dir) throws Exception {
        // The first line is 19 chars; the 13-char ASCII lines follow until the text reaches at
        // least 1100 chars. The GBK file therefore runs past 1 KB, and its second chunk holds only
        // ASCII.
        StringBuilder text = new StringBuilder("[00:01.00]北国风光千里冰封\n");
        while (text.length() < 1100) {
            text.append("[00:02.00]la\n");
        }
        File lrc = new File(dir, "song.lrc");
        write(lrc, text.toString().getBytes("GBK"));
        return lrc;
    }

    private LyricFile load(Track track) {
        // toBlocking().first() waits on the calling thread for the observable's first item, so
        // each test checks the result synchronously.
        return LyricLoader.loadLyricObservable(context, track).toBlocking().first();
    }

    @Test
    public void lyricFromTheEmbeddedTag() throws Exception {
        // Ten silent MPEG-1 layer III frames carrying an ID3 tag with the lyric.
        File mp3 = tmp.newFile("song.mp3");
        // 4170 bytes are ten 417-byte frames; each loop step writes the three header bytes at a
        // frame's start and leaves the rest zero.
        byte[] frames = new byte[4170];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
        }
        write(mp3, frames);
        // jaudiotagger reads the frames as MP3, adds a default tag holding the lyric and writes
        // the tag back into the file.
        AudioFile audio = AudioFileIO.read(mp3);
        audio.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, "[00:01.00]first\n[00:02.50]second");
        audio.commit();

        LyricFile lyric = load(track(mp3, 0));
        // The second time tag, 00:02.50, becomes 2500 ms.
        assertEquals(2, lyric.getLines().size());
        assertEquals("second", lyric.getLines().get(1).getContent());
        assertEquals(2500, lyric.getLines().get(1).getFromTime());
    }

    @Test
    public void lyricFromALrcFileInGbk() throws Exception {
        // The .lrc sits beside a song.mp3 path that is never created, so there is no embedded tag
        // for the loader to read.
        gbkLyric(tmp.getRoot());
        LyricFile lyric = load(track(new File(tmp.getRoot(), "song.mp3"), 0));
        assertEquals("北国风光千里冰封", lyric.getLines().get(0).getContent());
    }

    @Test
    public void lyricFromTheCatalogue() throws Exception {
        // The server answers from a JSON stub. The property is set before ServiceUrls.reset and
        // cleared in finally with a second reset, so later tests do not reach this server.
        CatalogueServer server = CatalogueServer.start("stubs/server/catalogue.json");
        System.setProperty("music.server", server.url());
        ServiceUrls.reset();
        try {
            // Song 101 of the catalogue; no tag and no .lrc beside the track.
            LyricFile lyric = load(track(new File(tmp.getRoot(), "none.mp3"), 101));
            assertEquals("Snow Field", lyric.getLines().get(0).getContent());
            assertEquals("Lin Qing", lyric.getLines().get(1).getContent());
        } finally {
            System.clearProperty("music.server");
            ServiceUrls.reset();
        }
    }

    @Test
    public void charsetDetection() throws Exception {
        // An ASCII chunk after a non-ASCII one does not turn the guess into UTF-8.
        assertEquals("GB2312", LyricLoader.detectFileCharset(gbkLyric(tmp.getRoot()).getPath()));
        // A file of pure ASCII is reported as UTF-8; the GBK file's all-ASCII second chunk must
        // not turn its result into that.
        File ascii = tmp.newFile("ascii.lrc");
        write(ascii, "[00:01.00]hello\n".getBytes("US-ASCII"));
        assertEquals("UTF-8", LyricLoader.detectFileCharset(ascii.getPath()));
        // A path with no file behind it gives null rather than a charset.
        assertNull(LyricLoader.detectFileCharset(new File(tmp.getRoot(), "missing.lrc").getPath()));
    }
}
