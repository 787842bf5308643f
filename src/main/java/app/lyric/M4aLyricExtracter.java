package app.lyric;

import f.a.a.f.g_2;
import f.a.c.j;

import java.io.File;
import java.io.IOException;

public class M4aLyricExtracter extends UnsupportedLyricExtracter {
    @Override
    public String getLyric(String strPath) {
        File file = new File(strPath);
        f.a.a.h.c_2 tagReader = new f.a.a.j.e_2();
        String lyric = null;
        try {
            f.a.a.h.a_2 mp4Tag = (f.a.c.t.c_2) tagReader.a(file).b();
            // A file without a tag gives null.
            if (mp4Tag == null) {
                return null;
            }
            lyric = mp4Tag.getFirst(f.a.c.c_2.LYRICS);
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
