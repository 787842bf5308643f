/*
 * Lays out album search results in a ListView as rows of three covers in two groups, albums first
 * and moreAlbums second. Positions are computed, not stored: getCount and getItemViewType derive
 * them from each group's row count (ceil of size / 3) and the hasDivider and hasLoadMoreFooter
 * flags, and bindAlbumRow reverses that mapping into list indexes. The slot after the first group,
 * when hasDivider is set, and the last slot, when hasLoadMoreFooter is set, are load-more rows
 * that call the listener with a group constant and show a loading state from loadingMore or
 * loadPending. Each produced view is tagged with its type, so a recycled view is reused only for
 * the same type.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.music.util.MusicUtils;

import app.cloud.bean.AlbumInfo;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.AlbumLineItemLayout;
import com.mitara.music.ui.widgets.LoadingMoreView;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

public class AlbumSearchAdapter extends BaseAdapter {

    /**
     * Number of covers per row; a group of n albums needs ceil(n / 3) rows.
     */
    public static final int ROW_PER_ALBUM = 3;

    /**
     * Group keys passed to getRowCount, bindAlbumRow and listener.loadMore; they are not list
     * positions.
     */
    private static final int POS_1ST_MIDDLE = 1000;
    private static final int POS_2ND_MIDDLE = 1001;

    /**
     * Values stored under the R.id.view_type tag of each produced view and compared when a view is
     * recycled.
     */
    public static final int VIEW_TYPE_GROUP_TITLE = 0;
    public static final int VIEW_TYPE_ALBUM_ROW = 1;
    public static final int VIEW_TYPE_LOAD_MORE = 2;

    public interface OnAlbumClickListener {
        /**
         * Fired when an album is clicked inside this list.
         * @param album The album that was clicked.
         */
        void onAlbumClicked(AlbumInfo album);

        /**
         * Receives POS_1ST_MIDDLE from the footer after the first group and POS_2ND_MIDDLE from
         * any other footer.
         */
        void loadMore(int pos);
    }

    public Drawable placeholder;
    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;
    public Context context;
    public LayoutInflater inflater;

    public List<AlbumInfo> albums = new ArrayList<>();
    public List<AlbumInfo> moreAlbums = new ArrayList<>();

    public OnAlbumClickListener listener;

    /** whether the first group is loading more */
    public boolean loadingMore;
    /**
     * Shows the end footer as loading when true; this class only reads it.
     */
    public boolean loadPending;
    /**
     * When true a load-more row sits right after the first group's rows, shifting every later
     * position by one.
     */
    public boolean hasDivider;
    /**
     * When true a load-more row follows the second group; it counts only when the second group has
     * rows.
     */
    public boolean hasLoadMoreFooter;

    /**
     * placeholder's intrinsic size later caps each cover view in newly inflated rows.
     */
    public AlbumSearchAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        placeholder = context.getResources().getDrawable(R.drawable.search_album_default_pad);
        displayOptions = ImageGetter.buildOptions(R.drawable.search_album_default_pad,
                R.drawable.search_album_default, null);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Rows are never selectable as list items; taps are handled by the cover views and the
     * load-more view.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Worked case: 7 albums (3 rows) and 4 moreAlbums (2 rows) with both flags set give 3 + 2 + 1
     * divider = 6, plus a title row and a footer = 8. With no second group the title and end
     * footer are not counted; with no first group the divider is not counted.
     */
    @Override
    public int getCount() {
        int rowCnt1 = getFirstGroupRows();
        int rowCnt2 = getSecondGroupRows();
        if (rowCnt1 == 0 || rowCnt2 == 0) {
            if (rowCnt2 == 0) {
                if (rowCnt1 == 0) {
                    return 0;
                }
                return hasDivider ? rowCnt1 + 1 : rowCnt1;
            }
            return hasLoadMoreFooter ? rowCnt2 + 2 : rowCnt2 + 1;
        }

        int total = hasDivider ? rowCnt1 + rowCnt2 + 1 : rowCnt1 + rowCnt2;
        return hasLoadMoreFooter ? total + 2 : total + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Mirrors getCount; in the case above positions 0-2 are first-group rows, 3 is the divider
     * load-more row, 4 the title, 5-6 second-group rows and 7 the end footer. Positions matching
     * no slot fall through to VIEW_TYPE_ALBUM_ROW.
     */
    @Override
    public int getItemViewType(int position) {
        int rowCnt1 = getFirstGroupRows();
        int rowCnt2 = getSecondGroupRows();

        // Without a first group the title takes position 0 and the second group starts at 1.
        if (rowCnt1 == 0) {
            if (rowCnt2 == 0) {
                return VIEW_TYPE_ALBUM_ROW;
            }
            if (position == 0) {
                return VIEW_TYPE_GROUP_TITLE;
            }
            if (position <= rowCnt2) {
                return VIEW_TYPE_ALBUM_ROW;
            }
            if (hasLoadMoreFooter && position == rowCnt2 + 1) {
                return VIEW_TYPE_LOAD_MORE;
            }

        } else {

            if (position < rowCnt1) {
                return VIEW_TYPE_ALBUM_ROW;
            }
            // The divider slot is a load-more row, not a title.
            if (position == rowCnt1 && hasDivider) {
                return VIEW_TYPE_LOAD_MORE;
            }
            if (rowCnt2 == 0) {
                return VIEW_TYPE_ALBUM_ROW;
            }
            if (hasDivider) {
                if (position == rowCnt1 + 1) {
                    return VIEW_TYPE_GROUP_TITLE;
                }
                if (position <= rowCnt1 + rowCnt2 + 1) {
                    return VIEW_TYPE_ALBUM_ROW;
                }
            } else {
                if (position == rowCnt1) {
                    return VIEW_TYPE_GROUP_TITLE;
                }
                if (position <= rowCnt1 + rowCnt2) {
                    return VIEW_TYPE_ALBUM_ROW;
                }
            }
            if (hasLoadMoreFooter) {
                if (hasDivider) {
                    if (position == rowCnt1 + rowCnt2 + 2) {
                        return VIEW_TYPE_LOAD_MORE;
                    }
                } else {
                    if (position == rowCnt1 + rowCnt2 + 1) {
                        return VIEW_TYPE_LOAD_MORE;
                    }
                }
            }

        }
        return VIEW_TYPE_ALBUM_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case VIEW_TYPE_GROUP_TITLE:
                convertView = getTitleView(position, convertView);
                break;

            case VIEW_TYPE_ALBUM_ROW:
                convertView = getAlbumRowView(position, convertView);
                break;

            case VIEW_TYPE_LOAD_MORE:
                convertView = getLoadMoreView(position, convertView);
                break;
            default:
                break;
        }
        // The tag lets each type-specific getter recognise a recycled view of its own type, since
        // the list may hand back a view made for another type.
        if (convertView != null) {
            convertView.setTag(R.id.view_type, itemViewType);
        }
        return convertView;
    }

    public void setListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Reuses convertView only when its view_type tag matches; otherwise a new title view is
     * inflated with its holder attached.
     */
    public final View getTitleView(int position, View convertView) {
        View view;
        TitleViewHolder holder;
        Integer convertViewTag = convertView == null ? null : (Integer) convertView.getTag(R.id.view_type);
        int convertViewType = convertViewTag == null ? -1 : convertViewTag;
        int type = VIEW_TYPE_GROUP_TITLE;
        if (convertView != null && convertViewType == type) {
            // If there is convertView(usually there is) and it's a view for
            // a title view.
            view = convertView;
            holder = (TitleViewHolder) convertView.getTag(R.id.view_holder);
        } else {
            view = inflater.inflate(R.layout.title_view, null);
            holder = new TitleViewHolder(view);
            view.setTag(R.id.view_holder, holder);
        }
        return view;
    }

    /**
     * Reuses a matching convertView, then sets a fresh click listener on every call, because the
     * listener captures this position.
     */
    public final View getLoadMoreView(final int position, View convertView) {
        View view;
        LoadMoreViewHolder holder;
        Integer convertViewTag = convertView == null ? null : (Integer) convertView.getTag(R.id.view_type);
        int convertViewType = convertViewTag == null ? -1 : convertViewTag;
        int type = VIEW_TYPE_LOAD_MORE;
        if (convertView != null && convertViewType == type) {
            view = convertView;
            holder = (LoadMoreViewHolder) convertView.getTag(R.id.view_holder);
        } else {
            view = inflater.inflate(R.layout.load_more_view, null);
            holder = new LoadMoreViewHolder(view);
            view.setTag(R.id.view_holder, holder);
        }
        // A click shows the loading state at once; the slot right after the first group's rows,
        // possible only when albums is non-empty, sets loadingMore and asks for more first-group
        // albums, while any other footer asks for the second group.
        holder.loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.loadingView.setState(1);
                if (!albums.isEmpty() && position == getFirstGroupRows()) { // first
                    loadingMore = true;
                    listener.loadMore(POS_1ST_MIDDLE);
                } else {
                    listener.loadMore(POS_2ND_MIDDLE);
                }

            }
        });

        // footer of the first group
        if (!albums.isEmpty() && position == getFirstGroupRows()) {
            if (loadingMore) {
                holder.loadingView.setState(1);
            } else {
                holder.loadingView.setState(0);
            }
        } else { //second
            if (loadPending) {
                holder.loadingView.setState(1);
            } else {
                holder.loadingView.setState(0);
            }
        }
        return view;
    }

    /**
     * New rows cap each of the three cover views at the placeholder's intrinsic size; reused rows
     * keep the caps set when they were inflated.
     */
    public final View getAlbumRowView(int position, View convertView) {
        View resultView;
        AlbumRowViewHolder holder;
        Integer convertViewTag = convertView == null ? null : (Integer) convertView.getTag(R.id.view_type);
        int convertViewType = convertViewTag == null ? -1 : convertViewTag;
        int type = VIEW_TYPE_ALBUM_ROW;
        if (convertView != null && convertViewType == type)  {
            // If there is convertView and it's a proper view we reuse it.
            resultView = convertView;
            holder = (AlbumRowViewHolder) convertView.getTag(R.id.view_holder);
        } else {
            resultView = inflater.inflate(R.layout.album_at_row, null);
            holder = new AlbumRowViewHolder(resultView);
            holder.first.albumCoverImage.setMaxHeight(placeholder.getIntrinsicHeight());
            holder.first.albumCoverImage.setMaxWidth(placeholder.getIntrinsicWidth());
            holder.second.albumCoverImage.setMaxHeight(placeholder.getIntrinsicHeight());
            holder.second.albumCoverImage.setMaxWidth(placeholder.getIntrinsicWidth());
            holder.third.albumCoverImage.setMaxHeight(placeholder.getIntrinsicHeight());
            holder.third.albumCoverImage.setMaxWidth(placeholder.getIntrinsicWidth());
            resultView.setTag(R.id.view_holder, holder);
        }
        // Positions up to the first group's row count read from albums; later positions read from
        // moreAlbums after bindAlbumRow removes the offset.
        if (position <= getFirstGroupRows()) {
            bindAlbumRow(position, holder, POS_1ST_MIDDLE);
        } else {
            bindAlbumRow(position, holder, POS_2ND_MIDDLE);
        }
        return resultView;
    }

    /**
     * Turns a list position into the index of the row's first album. Second group with 3
     * first-group rows and a divider: position 5 becomes 5 - 4 - 1 = 0 (index 0) and position 6
     * becomes 1 (index 3); without a divider only the title is skipped, so position 4 becomes 0.
     */
    public final void bindAlbumRow(int position, AlbumRowViewHolder holder, int rowType) {
        List<AlbumInfo> artAlbum = null;
        int firstIndex = 0;

        if (rowType == POS_1ST_MIDDLE) {
            artAlbum = albums;
            firstIndex = position * ROW_PER_ALBUM;
        } else if (rowType == POS_2ND_MIDDLE) {
            artAlbum = moreAlbums;
            int firstRowCnt = getFirstGroupRows();
            if (firstRowCnt != 0) {
                if (hasDivider) {
                    position = position - (firstRowCnt + 1) - 1;
                } else {
                    position = position - firstRowCnt - 1;
                }
            } else {
                position -= 1;
            }
            firstIndex = position * ROW_PER_ALBUM;
        }


        bindAlbumCells(holder, firstIndex, artAlbum);
    }

    /**
     * Fill-in the content for the current row.
     * @param holder The holder to fill-in content to.
     * @param firstIndex The index of the first album.
     */
    public final void bindAlbumCells(AlbumRowViewHolder holder, int firstIndex, List<AlbumInfo> artAlbum) {
        // The first cell is always filled, so firstIndex must lie inside the list; cells two and
        // three are hidden when the list ends before them, e.g. with 7 albums the last row has
        // firstIndex 6 and shows one cover.
        final AlbumInfo first = artAlbum.get(firstIndex);
        holder.first.titleText.setText(first.getAlbumName());
        String imageUrl = MusicUtils.getThumbUrl400(first.getAlbumLogo());
        imageLoader.displayImage(imageUrl,
                new ImageViewAware(holder.first.albumCoverImage, true), displayOptions);
        // Click listeners are replaced on each bind, so a recycled cell reports the album it now
        // shows; listener must be set before any cover is tapped.
        holder.first.albumCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClicked(first);
            }
        });
        if (firstIndex + 1 < artAlbum.size()) {
            holder.second.setVisibility(View.VISIBLE);
            final AlbumInfo second = artAlbum.get(firstIndex + 1);
            holder.second.titleText.setText(second.getAlbumName());
            imageUrl = MusicUtils.getThumbUrl400(second.getAlbumLogo());
            imageLoader.displayImage(imageUrl,
                    new ImageViewAware(holder.second.albumCoverImage, true), displayOptions);
            holder.second.albumCoverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAlbumClicked(second);
                }
            });
        } else {
            holder.second.setVisibility(View.GONE);
        }

        if (firstIndex + 2 < artAlbum.size()) {
            holder.third.setVisibility(View.VISIBLE);
            final AlbumInfo third = artAlbum.get(firstIndex + 2);
            holder.third.titleText.setText(third.getAlbumName());
            imageUrl = MusicUtils.getThumbUrl400(third.getAlbumLogo());
            imageLoader.displayImage(imageUrl,
                    new ImageViewAware(holder.third.albumCoverImage, true), displayOptions);
            holder.third.albumCoverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAlbumClicked(third);
                }
            });
        } else {
            holder.third.setVisibility(View.GONE);
        }
    }

    /**
     * 设置专辑数据
     * @param albums 专辑列表
     */
    public void setAlbums(List<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    /**
     * 清空已更新数据
     */
    public void clearAlbums() {
        // Unlike setAlbums this does not call notifyDataSetChanged, so the list shows the change
        // only on its next refresh.
        albums.clear();
        moreAlbums.clear();
    }

    /**
     * @param hasFooter 第一组之后是否有加载更多的行
     */

    public void setHasDivider(boolean hasFooter) {
        hasDivider = hasFooter;
    }

    /**
     * Rows needed for a group: ceil(size / 3), so 7 albums give 2 + 1 = 3 rows, 6 give 2 and 0
     * give 0; any other key gives 0.
     */
    public final int getRowCount(int pos) {
        int count;
        if (pos == POS_1ST_MIDDLE) {
            count = albums.size();
        } else if (pos == POS_2ND_MIDDLE) {
            count = moreAlbums.size();
        } else {
            count = 0;
        }

        int rowCnt = count / ROW_PER_ALBUM;

        return count % ROW_PER_ALBUM == 0 ? rowCnt : rowCnt + 1;
    }

    public final int getFirstGroupRows() {
        return getRowCount(POS_1ST_MIDDLE);
    }

    public final int getSecondGroupRows() {
        return getRowCount(POS_2ND_MIDDLE);
    }

    /**
     * Returns the live list itself, so changes made through it skip notifyDataSetChanged.
     */
    public List<AlbumInfo> getAlbumList() {
        return albums;
    }

    public class LoadMoreViewHolder {
        public final LoadingMoreView loadingView;

        public LoadMoreViewHolder(View view) {
            loadingView = (LoadingMoreView) view.findViewById(R.id.loading_more_view);
        }
    }

    /**
     * Holds the three cells of a row; each cell is initialised once, when the row view is
     * inflated.
     */
    public class AlbumRowViewHolder {
        public final AlbumLineItemLayout first;
        public final AlbumLineItemLayout second;
        public final AlbumLineItemLayout third;
        public AlbumRowViewHolder(View item) {
            first = (AlbumLineItemLayout) item.findViewById(R.id.first_ln_item);
            second = (AlbumLineItemLayout) item.findViewById(R.id.second_ln_item);
            third = (AlbumLineItemLayout) item.findViewById(R.id.third_ln_item);
            first.initViews(context);
            second.initViews(context);
            third.initViews(context);
        }
    }

    public class TitleViewHolder {
        public TitleViewHolder(View view) {
            TextView textView = (TextView) view.findViewById(R.id.title_view);
        }
    }
}
