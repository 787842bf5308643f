/*
 * Reads the lyrics field from a FLAC file's tag using jaudiotagger's FLAC reader, returning null
 * when the file has no tag.
 */
package app.lyric;

import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

import java.io.File;
import java.io.IOException;

public class FlacLyricExtracter extends UnsupportedLyricExtracter {
    @Override
    public String getLyric(String strPath) {
        File file = new File(strPath);
        org.jaudiotagger.audio.generic.AudioFileReader tagReader = new org.jaudiotagger.audio.flac.FlacFileReader();
        String lyric = null;
        try {
            org.jaudiotagger.tag.flac.FlacTag flacTag = (org.jaudiotagger.tag.flac.FlacTag) tagReader.read(file).getTag();
            if (flacTag == null) {
                return null;
            }
            // Only the first lyrics value is returned if the tag holds several.
            lyric = flacTag.getFirst(org.jaudiotagger.tag.FieldKey.LYRICS);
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
