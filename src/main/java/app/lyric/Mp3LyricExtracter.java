/*
 * Reads the lyrics field of an audio file's tag through jaudiotagger, returning null when there is
 * no tag or the read fails.
 */
package app.lyric;

import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.tag.Tag;

public class Mp3LyricExtracter extends UnsupportedLyricExtracter {
    @Override
    public String getLyric(String strPath) {
        File file = new File(strPath);
        String lyric = null;
        try {
            // Goes through jaudiotagger's generic AudioFileIO entry point rather than a fixed
            // format reader like the other extracters.
            Tag tag = org.jaudiotagger.audio.AudioFileIO.read(file).getTag();
            if (tag == null) {
                return null;
            }
            lyric = tag.getFirst(org.jaudiotagger.tag.FieldKey.LYRICS);
            return lyric;
        } catch (org.jaudiotagger.audio.exceptions.CannotReadException e) {
            e.printStackTrace();
            return lyric;
        } catch (IOException e) {
            e.printStackTrace();
            return lyric;
        } catch (TagException e) {
            e.printStackTrace();
            return lyric;
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
            return lyric;
        } catch (org.jaudiotagger.audio.exceptions.InvalidAudioFrameException e) {
            e.printStackTrace();
            return lyric;
        }
    }
}
