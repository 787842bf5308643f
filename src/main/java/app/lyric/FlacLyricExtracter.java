package app.lyric;

import f.a.a.f.g_2;
import f.a.c.j;

import java.io.File;
import java.io.IOException;

public class FlacLyricExtracter extends UnsupportedLyricExtracter {
    @Override
    public String getLyric(String strPath) {
        File file = new File(strPath);
        f.a.a.h.c_2 tagReader = new f.a.a.g.b_2();
        String lyric = null;
        try {
            // A file without a tag gives null.
            f.a.c.p.a_2 flacTag = (f.a.c.p.a_2) tagReader.a(file).b();
            if (flacTag == null) {
                return null;
            }
            lyric = flacTag.getFirst(f.a.c.c_2.LYRICS);
            // The lyric is assigned just before returning, so it is still null in every catch
            // below.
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
