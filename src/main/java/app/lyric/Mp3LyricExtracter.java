package app.lyric;

import f.a.a.f.g_2;
import f.a.c.j;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.tag.Tag;

public class Mp3LyricExtracter extends UnsupportedLyricExtracter {
    @Override
    public String getLyric(String strPath) {
        File file = new File(strPath);
        String lyric = null;
        try {
            Tag tag = f.a.a.b_2.c(file).b();
            // A file without a tag gives null.
            if (tag == null) {
                return null;
            }
            lyric = tag.getFirst(f.a.c.c_2.LYRICS);
            // The lyric is set just before returning, so it is still null when any catch below
            // runs.
            return lyric;
        } catch (f.a.a.f.a_2 e) {
            e.printStackTrace();
            return lyric;
        } catch (IOException e) {
            e.printStackTrace();
            return lyric;
        } catch (j e) {
            e.printStackTrace();
            return lyric;
        } catch (g_2 e) {
            e.printStackTrace();
            return lyric;
        } catch (f.a.a.f.c_2 e) {
            e.printStackTrace();
            return lyric;
        }
    }
}
