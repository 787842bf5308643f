/*
 * Binds tracks from a cursor and caches one TrackEntity per media id, so data fetched later stays
 * with the track. Title, album and path come from the cursor, while artist and album names are
 * filled by a lookup queued on one shared worker thread. The result is posted to the main thread
 * and written only if the row's second line is still tagged with that track's id. Swapping the
 * cursor empties the cache, and every bind also marks the now-playing track and the add-mode
 * checkbox.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.fragments.DirectoryTrackListFragment;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.MediaUtil;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;
import com.mitara.widget.smartList.SmartListAdapter;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DirectoryTrackAdapter extends SmartListAdapter {

    private final LayoutInflater layoutInflater;
    private final boolean addMode;
    private final DirectoryTrackListFragment allTracksFragment;
    private final Context context;
    private final int maxwidth1;
    private final int maxwidth2;

    /**
     * Bound to the main looper, so runnables posted from the worker update views on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {

    };

    /**
     * Shared by every instance, so creating adapters does not start new threads. One worker
     * thread: lookups run one at a time, in the order rows were bound.
     */
    private static final ExecutorService sharedLookupPool = Executors.newSingleThreadExecutor();

    /**
     * Cached entities are the same objects the worker fills in, so its results show on the next
     * bind. Entries are cleared when the cursor is swapped.
     */
    private final HashMap<Long, TrackEntity> maps = new HashMap<Long, TrackEntity>();

    public DirectoryTrackAdapter(Context context, int layout, Cursor c, String[] from,
                         int[] to, int flags, boolean addMode,
                         DirectoryTrackListFragment directoryTrackListFragment,
                         DragSortListView mListView) {

        super(context, layout, c, from, to, flags, mListView);
        this.context = context;
        this.addMode = addMode;
        this.allTracksFragment = directoryTrackListFragment;
        maxwidth1 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth1);
        maxwidth2 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth2);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // Cleared first so entities from the old cursor are never served for the new one.
        maps.clear();
        return super.swapCursor(c);
    }

    /**
     * Moves the cursor to the position itself, then returns the cached entity for the row's _ID if
     * there is one; otherwise it builds one from title, album and path and caches it. artistName
     * is never read from the cursor, so a fresh entity always lacks it, and that is what triggers
     * the background lookup in getView.
     */
    private TrackEntity getEntityFromCursor(int position){
        Cursor mCursor = getCursor();
        mCursor.moveToPosition(position);
        TrackEntity entity = new TrackEntity();
        entity.colidx = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        // On a hit the entity just created is dropped and the cached object, possibly already
        // filled by the worker, is returned.
        if (maps.containsKey(entity.colidx)) {
            entity = maps.get(entity.colidx);
        } else {
            entity.trackName = mCursor.getString(DirectoryTrackListFragment.mTitleIndex);
            entity.album = mCursor.getString(DirectoryTrackListFragment.mAlbumIndex);
            entity.absolutePath = mCursor.getString(DirectoryTrackListFragment.mAbsolutePath);
            maps.put(entity.colidx, entity);
        }
        return entity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView_ = convertView;
        ViewHolderList holderList;
        if (convertView == null) {
            convertView_ = newView(context, null, parent);
            holderList = new DirectoryTrackAdapter.ViewHolderList(convertView_);
            convertView_.setTag(holderList);
        } else {
            holderList = (ViewHolderList) convertView.getTag();
        }
        TrackEntity entity = getEntityFromCursor(position);
        // The now-playing icon shows only for local playback whose current audio id equals this
        // row's id; maxwidth1 applies then, maxwidth2 otherwise.
        if (!MusicUtils2.isNetResource() && MusicUtils2.getAudioId() == entity.colidx) {
            holderList.iv_play_now.setVisibility(View.VISIBLE);
            holderList.mViewHolderLineOne.setMaxWidth(maxwidth1);
        } else {
            holderList.iv_play_now.setVisibility(View.GONE);
            holderList.mViewHolderLineOne.setMaxWidth(maxwidth2);
        }
        if (addMode) {
            holderList.cb_del.setVisibility(View.VISIBLE);
            if (allTracksFragment.isContainCheckedPosition(entity)) {
                holderList.cb_del.setChecked(true);
            } else {
                holderList.cb_del.setChecked(false);
            }
        } else {
            holderList.cb_del.setVisibility(View.GONE);
        }
        holderList.mViewHolderLineOne.setText(entity.trackName);
        // Set on every bind, so a recycled view always carries the id of the track it shows now.
        holderList.mViewHolderLineTwo.setTag(entity.colidx);
        // Trace: on a track's first bind the album comes from the cursor but artistName is
        // missing, so the placeholder shows and a task is queued; once the worker has filled the
        // cached entity, the next bind finds both set and writes the text directly.
        if (entity.album != null && entity.artistName != null) {
            holderList.mViewHolderLineTwo.setText(entity.artistName + " - " + entity.album);
        } else {
            // Artist and album are looked up in the background; the tag guards against recycled views
            holderList.mViewHolderLineTwo.setText(" - ");
            sharedLookupPool.execute(new ThreadPoolTask(entity.colidx, holderList.mViewHolderLineTwo, entity));
        }
        return convertView_;
    }

    public class ViewHolderList {
        public TextView mViewHolderLineOne;
        public TextView mViewHolderLineTwo;
        public CheckBox cb_del;
        public ImageView iv_play_now;

        public ViewHolderList(View pView) {
            mViewHolderLineOne = (TextView) pView.findViewById(R.id.listview_item_line_one);
            mViewHolderLineTwo = (TextView) pView.findViewById(R.id.listview_item_line_two);
            cb_del = (CheckBox) pView.findViewById(R.id.cb_del);
            iv_play_now = (ImageView) pView.findViewById(R.id.iv_play_now);
        }
    }

    private class ThreadPoolTask implements Runnable {
        private final long songid;
        private final TextView mTextView;
        private final TrackEntity entity;

        public ThreadPoolTask(final long songId, final TextView mTextView, final TrackEntity entity) {
            this.songid = songId;
            this.mTextView = mTextView;
            this.entity = entity;
        }

        @Override
        public void run() {
            // The lookup receives the cached entity itself, so fields it sets stay in the cache
            // even when the view no longer shows this track.
            MediaUtil.getArtistAlbumNamefromId(context.getContentResolver(), songid, entity);
            // The first id check, on the worker, avoids posting when the view has already been
            // rebound to another track.
            if (songid == (Long) mTextView.getTag() && mTextView != null && entity != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the view may be recycled
                        // between the post and this run; both entity fields must be present before
                        // the text is replaced.
                        if (songid == (Long) mTextView.getTag()
                                && entity.album != null && entity.artistName != null) {
                            mTextView.setText(entity.artistName + " - "
                                    + entity.album);
                        }
                    }
                });
            }

        }
    }
}
