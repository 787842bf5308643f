/*
 * Reads the lyrics field from an MP4-container (.m4a) file's tag using jaudiotagger's MP4 reader,
 * returning null when the file has no tag.
 */
package app.lyric;

import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

import java.io.File;
import java.io.IOException;

public class M4aLyricExtracter extends UnsupportedLyricExtracter {
    @Override
    public String getLyric(String strPath) {
        File file = new File(strPath);
        org.jaudiotagger.audio.generic.AudioFileReader tagReader = new org.jaudiotagger.audio.mp4.Mp4FileReader();
        String lyric = null;
        try {
            org.jaudiotagger.audio.generic.AbstractTag mp4Tag = (org.jaudiotagger.tag.mp4.Mp4Tag) tagReader.read(file).getTag();
            if (mp4Tag == null) {
                return null;
            }
            // Only the first lyrics value is returned if the tag holds several.
            lyric = mp4Tag.getFirst(org.jaudiotagger.tag.FieldKey.LYRICS);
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
