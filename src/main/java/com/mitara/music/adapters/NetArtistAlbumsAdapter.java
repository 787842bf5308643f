/*
 * Shows an online artist's albums from a List of Album objects: the album name, a publish-date
 * line and a cover fetched by URL through the shared ImageLoader. Views are inflated once and
 * reused through an ItemViewHolder kept in the view tag.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.music.R;
import com.mitara.music.netease.Album;
import com.mitara.music.utils.MediaUtil;

import java.util.List;

public class NetArtistAlbumsAdapter extends BaseAdapter {
    /**
     * Cached in memory and on disk as RGB_565; a separate loading placeholder shows while fetching
     * and the plain cover replaces it on failure.
     */
    private final DisplayImageOptions netImgOption;

    private final LayoutInflater layoutInflater;
    private final List<Album> albumList;
    private final ImageLoader instance;
    /**
     * Label read once from resources and placed before the formatted date on each row.
     */
    private final String publicTime;
    public class ItemViewHolder {

        public final TextView mViewHolderOrder;
        public final TextView mViewHolderTitle;
        public final ImageView mViewHolderImage;

        public ItemViewHolder(View pView) {
            mViewHolderOrder = (TextView) pView.findViewById(R.id.listview_item_line_one);
            mViewHolderTitle = (TextView) pView.findViewById(R.id.listview_item_line_two);
            mViewHolderImage = (ImageView) pView.findViewById(R.id.listview_item_image);
        }
    }
    public NetArtistAlbumsAdapter(Context context,List<Album> albumList){
        layoutInflater = LayoutInflater.from(context);
        this.albumList = albumList;
        publicTime = context.getString(R.string.cd_year);
        instance = ImageLoader.getInstance();
        Drawable drawable = context.getResources().getDrawable(R.drawable.noalbumcover_120);
        Drawable drawable_fast = context.getResources().getDrawable(R.drawable.noalbumcover_120_load);
        this.netImgOption = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageOnLoading(drawable_fast)
                .showImageOnFail(drawable)
                .build();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return albumList == null ? 0 : albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder mItemViewHolder;
        if(convertView == null){
            // Inflated with no parent view and tagged with its holder so later binds reuse the
            // looked-up children.
            convertView = layoutInflater.inflate(R.layout.artist_listview_items,null);
            mItemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(mItemViewHolder);
        }else{
            mItemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        Album album = albumList.get(position);
        mItemViewHolder.mViewHolderOrder.setText(album.getName());
        // The publish time is formatted by MediaUtil.getDateStr and joined to the label with a
        // full-width colon.
        String pTime = MediaUtil.getDateStr(album.getPublishTime());
        mItemViewHolder.mViewHolderTitle.setText(publicTime+"："+pTime);
        // The cover URL goes straight to the loader with no URI processor, unlike the local album
        // adapters.
        instance.displayImage(album.getCover(),mItemViewHolder.mViewHolderImage, netImgOption);
        return convertView;
    }

}
