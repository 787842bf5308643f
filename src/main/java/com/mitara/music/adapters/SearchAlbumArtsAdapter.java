/*
 * Shows album search results as a grid of covers in a RecyclerView, with an optional trailing
 * footer row for loading more, and lets the user mark one album as checked. The checked album is
 * not stored here: it lives in the CheckPositionListener under the key currentId, which the
 * adapter reads when binding and writes on click. The footer exists only while hasMore(currentId)
 * is true; its progress or retry look follows footerState, and its retry button calls
 * loadMoreListener. Every album holder created is kept in albumHolders so that one click can clear
 * the check mark on all cells.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.music.util.MusicUtils;
import app.cloud.bean.AlbumInfo;

import com.android.internal.widget.RecyclerView;
import com.mitara.music.R;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchAlbumArtsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public final List<AlbumInfo> albums = new ArrayList<>();
    public final Context context;

    public final ImageLoader imageLoader;
    public final DisplayImageOptions displayOptions;

    /**
     * Key passed to every provider call, so item count, view type and check state all depend on
     * it; set it with setCurrentId before the list binds.
     */
    public long currentId;
    public OnCheckChangeListener checkListener;
    public CheckPositionListener checkStateProvider;
    /**
     * Holders are added on creation and never removed; onClick walks the whole set to hide every
     * check mark before showing the new one.
     */
    public Set<AlbumHolder> albumHolders = new HashSet<>();
    /**
     * Only the most recently created footer holder is kept, and updateFooter and
     * bindLoadMoreFooter dereference it, so they need a footer to have been created first.
     */
    public LoadMoreHolder loadMoreHolder;
    // 0: loading, 1: retry
    public int footerState = 1;
    public LoadMoreClickListener loadMoreListener;
    public interface OnCheckChangeListener {
        void onCheck(AlbumInfo album);
    }

    public interface LoadMoreClickListener {
        void loadMore();
    }

    public interface CheckPositionListener {
        // 是否还有更多数据
        boolean hasMore(long id);

        // 设置, 获取, 清除选中项
        void setCheckAlbum(long id, AlbumInfo album);
        AlbumInfo getCheckAlbum(long id);
        void clearCheckAlbum(long id);
    }

    public SearchAlbumArtsAdapter(Context context, CheckPositionListener checkStateListener) {
        this.context = context;
        this.checkStateProvider = checkStateListener;

        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageGetter.buildSquareOptions(
                R.drawable.album_square_default,
                R.drawable.ic_default_album_cover_144,
                (int) (context.getResources().getDimension(R.dimen.search_album_grid_item_radius)));
    }

    public int getLoadState(){
        return footerState;
    }

    /**
     * Shows either the progress bar or the retry icon; a state other than 0 or 1 matches no case
     * and leaves both views as they were.
     */
    public final void updateFooter() {
        switch (footerState) {
            case 0: // loading
                loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
                loadMoreHolder.retryIcon.setVisibility(View.GONE);
                break;
            case 1: // retry
                loadMoreHolder.progressBar.setVisibility(View.GONE);
                loadMoreHolder.retryIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void clearAlbums() {
        albums.clear();
        notifyDataSetChanged();
    }

    /**
     * The given albums are copied into this adapter's own list, so later changes to the caller's
     * list are not seen until setAlbums is called again.
     */
    public void setAlbums(List<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    /**
     * View type 1 is returned by getItemViewType only for the footer position.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: load more footer
        if (viewType == 1) {
            return createLoadMoreHolder();
        }
        return createAlbumHolder();
    }

    public final RecyclerView.ViewHolder createLoadMoreHolder() {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_load_more, null);
        view.setOnClickListener(this);
        loadMoreHolder = new LoadMoreHolder(view);
        return loadMoreHolder;
    }

    public final RecyclerView.ViewHolder createAlbumHolder() {
        View view = LayoutInflater.from(context).inflate(R.layout.search_album_grid_item, null);
        view.setOnClickListener(this);
        AlbumHolder holder = new AlbumHolder(view);
        albumHolders.add(holder);
        return holder;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.checkListener = listener;
    }

    public void setCurrentId(long id) {
        this.currentId = id;
    }

    /**
     * Positions below albums.size() are albums; the only other position is the footer at index
     * albums.size().
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < albums.size()) {
            bindAlbumHolder(holder, position);
        } else {
            bindLoadMoreFooter();
        }
    }

    @Override public int getItemCount() {
        // Example: 20 albums with hasMore true gives 21 items, and index 20 is the footer.
        return checkStateProvider.hasMore(currentId) ? albums.size() + 1 : albums.size();
    }

    @Override public int getItemViewType(int position) {
        if (checkStateProvider.hasMore(currentId) && position == albums.size()) {
            return 1; // footer
        } else {
            return 0; // album
        }
    }

    /**
     * The tag is the adapter position written in bindAlbumHolder; the footer view never gets a
     * tag, so clicks on it stop here. Clicking the album that is already checked clears the
     * selection, and clicking any other album selects it.
     */
    @Override public void onClick(View v) {
        if (v.getTag() == null) {
            return;
        }
        AlbumInfo thisAlbum = albums.get((int) v.getTag());
        // A null stored selection never equals a real album, so the first click on any album takes
        // the check branch.
        if (thisAlbum.equals(checkStateProvider.getCheckAlbum(currentId))) {
            // uncheck
            checkStateProvider.clearCheckAlbum(currentId);
            for (AlbumHolder albumHolder : albumHolders) {
                albumHolder.checkView.setAlpha(0.f);
            }
        } else {
            // check
            checkStateProvider.setCheckAlbum(currentId, albums.get((int) v.getTag()));
            for (AlbumHolder albumHolder : albumHolders) {
                albumHolder.checkView.setAlpha(0.f);
            }
            // After all marks are hidden, only the clicked cell's check view is made visible.
            v.findViewById(R.id.check).setAlpha(1.f);

            // checkListener is called without a null check, so it must be set before an album can
            // be clicked.
            checkListener.onCheck(thisAlbum);
        }
    }

    /**
     * The retry listener is replaced on every bind; footerState is read when the click happens, so
     * a tap while loading does not start a second request.
     */
    public final void bindLoadMoreFooter() {
        updateFooter();
        loadMoreHolder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore while loading
                if (footerState == 0) {
                    return;
                }
                if (loadMoreListener != null) {
                    loadMoreListener.loadMore();
                }
            }
        });
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        public TextView statusText;
        public ProgressBar progressBar;
        public ImageView retryIcon;
        public ImageButton retryButton;

        public LoadMoreHolder(View itemView) {
            super(itemView);

            statusText = (TextView) itemView.findViewById(R.id.tv_album_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            retryIcon = (ImageView) itemView.findViewById(R.id.gridview_image);
            retryButton = (ImageButton) itemView.findViewById(R.id.mask_image);

            // The status text is always the failure hint; only the icon changes between loading
            // and retry.
            statusText.setText(context.getString(R.string.get_data_failed_hint));
        }
    }

    public class AlbumHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public ImageView checkView;
        public TextView artistView;

        public AlbumHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.gridview_image);
            ImageView moreView = (ImageView) itemView.findViewById(R.id.mask_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_album_name);
            checkView = (ImageView) itemView.findViewById(R.id.check);
            artistView = (TextView) itemView.findViewById(R.id.artist);
        }
    }

    /**
     * The check mark is recomputed on every bind because a recycled holder may still show the mark
     * of the album it displayed before.
     */
    public final void bindAlbumHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumHolder albumHolder = (AlbumHolder) holder;

        AlbumInfo album = albums.get(position);
        AlbumInfo checkAlbum = checkStateProvider.getCheckAlbum(currentId);

        String thumbUrl = MusicUtils.getThumbUrl400(album.getAlbumLogo());
        imageLoader.displayImage(thumbUrl,
                new ImageViewAware(albumHolder.coverView, true),
                displayOptions);
        albumHolder.titleView.setText(album.getAlbumName());
        albumHolder.artistView.setText(album.getArtistName());
        // The position stored here is what onClick uses to look the album up.
        albumHolder.itemView.setTag(position);
        if (album.equals(checkAlbum)) {
            albumHolder.checkView.setAlpha(1.f);
        } else {
            albumHolder.checkView.setAlpha(0.f);
        }
    }

    /**
     * The state is stored even when no footer exists yet; bindLoadMoreFooter applies it through
     * updateFooter once the footer is bound.
     */
    public void setFooterState(int state) {
        footerState = state;
        if (loadMoreHolder != null) {
            updateFooter();
        }
    }

    public void setLoadMoreListener(LoadMoreClickListener listener) {
        this.loadMoreListener = listener;
    }
}
