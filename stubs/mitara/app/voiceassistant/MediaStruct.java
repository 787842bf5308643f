// Stand-in for the phone vendor's voice-assistant result record: one group of matched songs, an album or an artist.
package mitara.app.voiceassistant;

import java.util.ArrayList;
import java.util.List;

public class MediaStruct {
    public int mFlagType;
    public List<Long> mId = new ArrayList<Long>();
    public List<String> mTitle = new ArrayList<String>();
    public List<Long> mTime = new ArrayList<Long>();
    public String mAlbum;
    public String mArtist;
    public long mAlbumId;
    public long mArtistId;
}
