/*
 * Binds a list of TrackEntity rows into item_track_list views, reusing each inflated row through a
 * ViewHolderList kept as the view's tag. For each row it shows the play icon and narrows the title
 * when the track's colidx equals the current audio id and the current source is not a net
 * resource; otherwise it hides the icon and uses the wider title width. Edit mode and selection
 * come from the owning TracksFragment: the row's mode provider asks the fragment each time, and
 * the checked state comes from containsRemoveIndex. Durations are stored in milliseconds and shown
 * as a time string built from whole seconds.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.fragments.TracksFragment;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.ui.widgets.EditableListViewItem;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import java.util.List;

public class TrackAdapter extends BaseAdapter {
    /**
     * width1 caps the title while the play icon is visible and width2 when it is hidden; both are
     * read once from dimension resources and truncated to whole pixels.
     */
    private final int width1;
    private final int width2;
    private final LayoutInflater layoutInflater;
    private final List<TrackEntity> objects;
    private final TracksFragment fragment;

    public TrackAdapter(Context context, List<TrackEntity> objects, TracksFragment fragment) {
        super();
        this.layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
        this.fragment = fragment;
        width1 = (int) context.getResources().getDimension(R.dimen.item_text_width_play);
        width2 = (int) context.getResources().getDimension(R.dimen.item_text_width);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderList viewHolderList;
        if (convertView == null) {
            // With a null root the row is not attached here; the list attaches the returned view
            // itself.
            convertView = layoutInflater.inflate(R.layout.item_track_list, null);
            viewHolderList = new ViewHolderList(convertView);
            // Keeping the holder as the tag lets recycled rows skip the findViewById calls in the
            // else branch.
            convertView.setTag(viewHolderList);
            viewHolderList.mEditableListViewItem.updateView();
            // The provider reads the fragment's flag on every call, so switching edit mode in the
            // fragment reaches rows that already exist without replacing their provider.
            viewHolderList.mEditableListViewItem.setModeProvider(new EditableListViewItem.ModeProvider() {
                @Override
                public boolean isEditMode() {
                    return fragment.ismEditMode();
                }
            });
            // Taps on the checkbox itself do nothing; its state changes only through checkItem
            // below.
            viewHolderList.mEditableListViewItem.getCb_del().setClickable(false);
        } else {
            viewHolderList = (ViewHolderList) convertView.getTag();
        }
        final TrackEntity trackEntity = objects.get(position);
        // reset runs on every bind, new or recycled, before this position's icon, width and check
        // state are applied.
        viewHolderList.mEditableListViewItem.reset();
        if ((!MusicUtils2.isNetResource())
                && trackEntity.colidx == MusicUtils2.getAudioId()) {
            viewHolderList.mEditableListViewItem.showPlayIcon(true);
            viewHolderList.mViewHolderLineOne.setMaxWidth(width1);
        } else {
                viewHolderList.mEditableListViewItem.showPlayIcon(false);
                viewHolderList.mViewHolderLineOne.setMaxWidth(width2);
        }
        String title = trackEntity.trackName;
        viewHolderList.mViewHolderLineOne.setText(title);
        String artist = trackEntity.artistName;
        viewHolderList.mViewHolderLineTwo.setText(artist);
        // Integer division drops the milliseconds, e.g. 215900 ms becomes 215 seconds before
        // formatting.
        String strDura = MusicUtils.makeTimeString(trackEntity.duration / 1000);
        viewHolderList.tv_duration.setText(strDura);
        // Outside edit mode checkItem is not called, so the row keeps whatever state reset left.
        if (fragment.ismEditMode()) {
            if (fragment.containsRemoveIndex(position, trackEntity)) {
                viewHolderList.mEditableListViewItem.checkItem(true);
            } else {
                viewHolderList.mEditableListViewItem.checkItem(false);
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView and getItem, which index the list directly,
        // are only reached when it has items.
        return objects == null ? 0 : objects.size();
    }

    @Override
    public TrackEntity getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    public class ViewHolderList {
        public int position;
        public final TextView mViewHolderLineOne;
        public final TextView mViewHolderLineTwo;
        public final TextView tv_duration;
        public final EditableListViewItem mEditableListViewItem;

        public ViewHolderList(View view) {
            this.mEditableListViewItem = (EditableListViewItem) view.findViewById(R.id.elvitem);
            this.mViewHolderLineOne = (TextView) view.findViewById(R.id.listview_item_line_one);
            this.mViewHolderLineTwo = (TextView) view.findViewById(R.id.listview_item_line_two);
            this.tv_duration = (TextView) view.findViewById(R.id.tv_duration);
        }
    }
}
