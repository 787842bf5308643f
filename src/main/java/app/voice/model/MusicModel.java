/*
 * Flattens media structs into one list of header and item models for a grouped result list, and
 * tracks which entries match the current track. buildList sorts the structs by flag type and
 * expands each into models that share a reference to their struct. updatePlaying then sets each
 * model's playing flag from the current audio, album and artist ids.
 */
package app.voice.model;

import app.voice.util.MediaUtils;

import com.mitara.music.ui.widgets.voice.model.IModel;

import java.util.ArrayList;
import java.util.Collections;

import mitara.app.voiceassistant.MediaStruct;

public class MusicModel implements IModel {

    // Each struct yields a header entry followed by one entry per id.
    public static ArrayList<MusicModel> buildList(ArrayList<MediaStruct> mediaDatas) {
        // Sorts the caller's list in place, highest flag first, so image groups (3) come before
        // artist groups (2) and album groups (1).
        Collections.sort(mediaDatas, MediaUtils.flagComparator);
        ArrayList<MusicModel> items = new ArrayList<MusicModel>();
        for (MediaStruct mediaData : mediaDatas) {
            MusicModel item;
            // A flag type other than 1, 2 or 3 adds nothing. For example, a type 1 struct with two
            // ids gives an album header, then two album items with index 0 and 1.
            switch (mediaData.mFlagType) {
            case 3:
                item = new MusicModel();
                item.viewType = TYPE_IMAGE_GROUP_HEADER;
                item.struct = mediaData;
                items.add(item);
                for (int i = 0; i < mediaData.mId.size(); ++i) {
                    item = new MusicModel();
                    item.index = i;
                    item.struct = mediaData;
                    item.viewType = TYPE_IMAGE_GROUP_ITEM;
                    item.itemId = mediaData.mId.get(i);
                    items.add(item);
                }
                break;
            case 1:
                item = new MusicModel();
                item.viewType = TYPE_ALBUM_GROUP_HEADER;
                item.struct = mediaData;
                items.add(item);
                for (int i = 0; i < mediaData.mId.size(); ++i) {
                    item = new MusicModel();
                    item.index = i;
                    item.struct = mediaData;
                    item.viewType = TYPE_ALBUM_GROUP_ITEM;
                    item.itemId = mediaData.mId.get(i);
                    items.add(item);
                }
                break;
            case 2:
                item = new MusicModel();
                item.viewType = TYPE_ARTIST_GROUP_HEADER;
                item.struct = mediaData;
                items.add(item);
                for (int i = 0; i < mediaData.mId.size(); ++i) {
                    item = new MusicModel();
                    item.index = i;
                    item.struct = mediaData;
                    item.viewType = TYPE_ARTIST_GROUP_ITEM;
                    item.itemId = mediaData.mId.get(i);
                    items.add(item);
                }
                break;
            }
        }
        return items;
    }

    /**
     * Header types are 0 to 2 and the matching item types are 3 to 5, so each item type is its
     * header type plus three.
     */
    public static final int TYPE_IMAGE_GROUP_HEADER = 0;
    public static final int TYPE_ALBUM_GROUP_HEADER = 1;
    public static final int TYPE_ARTIST_GROUP_HEADER = 2;
    public static final int TYPE_IMAGE_GROUP_ITEM = 3;
    public static final int TYPE_ALBUM_GROUP_ITEM = 4;
    public static final int TYPE_ARTIST_GROUP_ITEM = 5;

    public int viewType;
    /**
     * Position of this entry's id within struct.mId; headers keep the default 0.
     */
    public int index;
    public long itemId;
    public long audioId;
    public MediaStruct struct;
    public boolean playing;

    public MusicModel() {
    }

    @Override
    public String toString() {
        return "MusicModel [type=" + viewType + ", index=" + index + ", audioId=" + audioId + ", playing=" + playing
                + ", struct=" + struct + "]";
    }

    /**
     * While playing, album and artist headers match on the struct's album or artist id. The image
     * header and every item compare the id at index with audioId, which for a header is the first
     * id. When not playing, the flag is cleared; audioId is stored in every case.
     */
    public void updatePlaying(boolean isPlaying, long audioId, long albumId, long artistId) {
        if (isPlaying) {
            switch (viewType) {
            case TYPE_IMAGE_GROUP_HEADER:
                // The empty check guards get(0), since an image header is built even for a struct
                // with no ids.
                playing = !struct.mId.isEmpty() && struct.mId.get(index) == audioId;
                break;
            case TYPE_ALBUM_GROUP_HEADER:
                playing = struct.mAlbumId == albumId;
                break;
            case TYPE_ARTIST_GROUP_HEADER:
                playing = struct.mArtistId == artistId;
                break;
            case TYPE_IMAGE_GROUP_ITEM:
            case TYPE_ALBUM_GROUP_ITEM:
            case TYPE_ARTIST_GROUP_ITEM:
                playing = struct.mId.get(index) == audioId;
                break;
            }
        } else {
            playing = false;
        }
        this.audioId = audioId;
    }
}
