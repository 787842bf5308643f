/*
 * Finds and parses a track's lyric from up to three sources in order: text embedded in the audio
 * file, a ".lrc" file beside the track or in the lyric folders on storage, and the online
 * catalogue. loadLyricObservable runs this chain for Rx subscribers and emits the first non-null
 * result. Text files are decoded with a charset guessed by a byte-level detector, then read line
 * by line. Any candidate text counts only if LyricParser finds at least one line in it, so text
 * without lyric lines falls through to the next source.
 */
package app.data2;

import android.content.Context;
import android.text.TextUtils;

import app.account.CloudServiceProvider;
import app.music.util.StorageUtils;
import app.music.util.MusicUtils2;
import app.lyric.LyricExtracterFactory;
import app.lyric.UnsupportedLyricExtracter;
import app.lyrics.LyricFile;
import app.lyrics.LyricParser;

import com.mitara.music.cloudservice.ICloudService;
import com.mitara.music.entity.Track;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

import rx.Observable;
import rx.Subscriber;

public class LyricLoader {
    /**
     * Covers only the embedded-text source; the path-based and online sources are reached through
     * loadLyricFallback and loadLyricOnline.
     */
    public static LyricFile loadLyric(Track track) throws IOException {
        return loadLyricFromService(track);
    }

    public static LyricFile loadLyricFallback(Track track) throws IOException {
        return loadLyricByPath(track);
    }

    /**
     * The ".lrc" path is the track path with its extension swapped, e.g. "/music/a.mp3" gives
     * "/music/a.lrc", so the track path is expected to contain a '.'.
     */
    public static LyricFile loadLyricByPath(Track track) throws IOException {
        String trackPath = track.getPath();
        String albumArtist = track.getAlbumArtist();
        String trackName = track.getTrackName();
        int n = trackPath.lastIndexOf('.');
        String lyricPath = trackPath.substring(0, n) + ".lrc";
        String mCurrentLyric = null;
        LyricFile lyric = null;
        // A null charset, returned when the ".lrc" file is missing or detection finds nothing,
        // becomes UTF-8 here.
        String charset = detectFileCharset(lyricPath);
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }

        // Gives null when the sidecar file does not exist, which sends the lookup on to the lyric
        // folders.
        mCurrentLyric = readTextFile(lyricPath, charset);

        if (TextUtils.isEmpty(mCurrentLyric)) {
            mCurrentLyric = findLyricInLyricDir(albumArtist, trackName);
        }

        // Text that exists but parses to zero lines is dropped, so the method returns null rather
        // than an empty lyric.
        if (TextUtils.isEmpty(mCurrentLyric) || hasLyricLines(mCurrentLyric) == false) {
            mCurrentLyric = null;
        }

        if (TextUtils.isEmpty(mCurrentLyric) == false) {
            // The text is parsed a second time here, because hasLyricLines only reports whether
            // lines exist and keeps no result.
            lyric = LyricParser.parse(mCurrentLyric);
        }

        return lyric;
    }

    public static LyricFile loadLyricFromService(Track track) throws IOException {
        LyricFile lyric = null;
        String trackPath = track.getPath();
        // When the embedded-lyric setting is disabled, the audio file is not read and null is
        // returned.
        if (!MusicUtils2.isEmbeddedLyricDisabled()) {
            String content = fetchLyricText(trackPath);
            if (!TextUtils.isEmpty(content) && hasLyricLines(content)) {
                lyric = LyricParser.parse(content);
            }
        }
        return lyric;
    }

    /**
     * Asks the catalogue for the lyric: by the song's online id when it has one, else by title and
     * artist. No answer, or text without lyric lines, gives null.
     */
    public static LyricFile loadLyricOnline(Track track) throws IOException {
        ICloudService service = CloudServiceProvider.getCloudService();
        // A positive online id selects the id-based fetch; an id of 0 or below falls back to a
        // search by title and artist.
        String content = track.getNetSongId() > 0
                ? service.fetchLyric(track.getNetSongId(), track.getTrackName(), track.getArtistName())
                : service.searchLyric(track.getTrackName(), track.getArtistName());
        return hasLyricLines(content) ? LyricParser.parse(content) : null;
    }

    /**
     * Emits exactly one onNext, possibly null, so subscribers must accept a null lyric.
     * onCompleted runs from finally, except after onError.
     */
    public static Observable<LyricFile> loadLyricObservable(final Context context, final Track track) {
        return Observable.create(new Observable.OnSubscribe<LyricFile>() {
            @Override
            public void call(Subscriber<? super LyricFile> subscriber) {
                boolean failed = false;
                try {
                    // The early return still runs the finally block, so the stream is completed
                    // after the single onNext.
                    LyricFile lyric = loadLyric(track);
                    if (lyric != null) {
                        subscriber.onNext(lyric);
                        return;
                    }
                    // Reached only when the embedded source gave null; the online lookup runs only
                    // when this also gives null.
                    lyric = loadLyricFallback(track);
                    if (lyric != null) {
                        subscriber.onNext(lyric);
                    } else {
                        subscriber.onNext(loadLyricOnline(track));
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    // Setting failed keeps the finally block from calling onCompleted after
                    // onError.
                    failed = true;
                    subscriber.onError(th);
                } finally {
                    if (!failed) {
                        subscriber.onCompleted();
                    }
                }
            }
        });
    }

    /**
     * Returns null when the file is missing or cannot be opened; the stream opened here is closed
     * by readStreamAsString.
     */
    public static String readTextFile(String filePath, String charset) {
        String textFile = null;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                textFile = readStreamAsString(new FileInputStream(file), charset);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return textFile;
    }

    /**
     * Picks an extractor by the file path; a path with no matching extractor gives null, just like
     * a file without embedded text.
     */
    public static String fetchLyricText(String filePath) {
        UnsupportedLyricExtracter extracter = LyricExtracterFactory.getInstance().getExtracter(filePath);
        if (extracter == null) {
            return null;
        }
        return extracter.getLyric(filePath);
    }

    /**
     * Each storage directory is tried in the order returned, looking for
     * "<trackName>$$<albumArtist>.lrc"; the first non-empty file wins, and null means none
     * matched.
     */
    public static String findLyricInLyricDir(String albumArtist, String trackName) {
        File lyric = null;
        String defEncoding = null;

        for (File dirPath : StorageUtils.getStorageDirs("/smartisan/music/lyric/")) {
            String sName = trackName + "$$" + albumArtist + ".lrc";
            lyric = new File(dirPath, sName);
            // A null charset from detection is passed on, so readStreamAsString decodes with the
            // platform default rather than UTF-8.
            defEncoding = detectFileCharset(lyric.getAbsolutePath());
            String content = readTextFile(lyric.getAbsolutePath(), defEncoding);
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }

        return null;
    }

    /**
     * Returns null for an empty path, a missing file or a read error; a new detector is made per
     * call, so no state carries over between files.
     */
    public static String detectFileCharset(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                nsDetector mLyricCharsetDetector = new nsDetector();
                try {
                    return detectCharset(file, mLyricCharsetDetector);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Parses the whole text only to count its lines; null text or a parse error gives false, as
     * does text that parses to zero lines.
     */
    public static boolean hasLyricLines(String text) {
        LyricFile lyric = null;

        if(text != null) {
            try {
                lyric = LyricParser.parse(text);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(lyric == null) {
           return false;
        } else if(lyric.getLines().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every line ends with "\n", so "a\r\nb" becomes "a\nb\n". On a read error, the text read so
     * far is returned. The stream is always closed, also when the charset is unsupported.
     */
    public static String readStreamAsString(InputStream stream, String charset) throws UnsupportedEncodingException {
        StringBuilder string = new StringBuilder();

        try {
            BufferedReader reader = null;

            // Null or empty charset falls back to the platform default; an unsupported name throws
            // from the InputStreamReader constructor before any line is read.
            if (TextUtils.isEmpty(charset)) {
                reader = new BufferedReader(new InputStreamReader(stream));
            } else {
                reader = new BufferedReader(new InputStreamReader(stream, charset));
            }

            String line;
            try {
                while((line = reader.readLine()) != null) {
                    string.append(line);
                    string.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return string.toString();
    }

    /**
     * Feeds 1024-byte chunks until the detector finishes. A file whose first chunk is pure ASCII
     * (or an empty file) is reported as UTF-8 without reading further.
     */
    public static String detectCharset(File file, nsDetector det) throws IOException {
        // Starts at UTF-8; the observer replaces it and sets done whenever the detector reports a
        // result.
        final AtomicReference<String> charset = new AtomicReference("UTF-8");
        final AtomicBoolean done = new AtomicBoolean(false);
        det.Init(new nsICharsetDetectionObserver() {
            @Override
            public void Notify(String encoding) {
                charset.set(encoding);
                done.set(true);
            }
        });

        BufferedInputStream imp = new BufferedInputStream(new FileInputStream(file));
        byte[] buf = new byte[1024];
        boolean ascii = true;

        int len;
        while((len = imp.read(buf, 0, buf.length)) != -1) {
            // Short-circuit makes isAscii run only while every chunk so far was ASCII; once a
            // chunk is not ASCII, ascii stays false and every later chunk goes to DoIt.
            ascii = ascii && det.isAscii(buf, len);
            // An ASCII first chunk stops reading at once; otherwise the loop stops when DoIt
            // reports that detection is finished or the file ends.
            if (ascii || det.DoIt(buf, len, false)) {
                break;
            }
        }

        try {
            imp.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // DataEnd lets the detector report a final guess through Notify before the result is read
        // below.
        det.DataEnd();
        // The ASCII case overrides anything the observer set, so such files are always reported as
        // UTF-8.
        if (ascii) {
            charset.set("UTF-8");
            done.set(true);
        }

        // Without a report, the first probable charset is used, e.g. a list {"X", "Y"} gives "X";
        // a null or empty list returns null, which callers turn into UTF-8 or the platform
        // default.
        if (!done.get()) {
            String[] encodings = det.getProbableCharsets();
            if(encodings != null && encodings.length != 0) {
                int length = encodings.length;

                for (int i = 0; i < length; ++i) {
                    String enc = encodings[i];
                    // Only index 0 is stored, so later entries never change the result.
                    if (i == 0) {
                        charset.set(enc);
                    }
                }
            } else {
                return null;
            }
        }

        return charset.get();
    }
}
