/*
 * Binds a list of Artist entries to list rows, each showing the artist's name and an avatar loaded
 * from artist.getAvatar() through the shared ImageLoader with the options from ImageGetter. Rows
 * are recycled through an ItemViewHolder kept in the view tag. A default cover bitmap, decoded
 * once in the constructor, is shown until the network image arrives.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.music.R;
import com.mitara.music.netease.Artist;
import com.mitara.music.utils.ImageGetter;

import java.util.List;

public class NetMusicTrackAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private final List<Artist> artistList;
    private final ImageLoader instance;
    private final DisplayImageOptions netImgOption;
	/**
	 * Decoded once and shared by every row as the placeholder avatar.
	 */
	private final Bitmap mBitmap;

	public NetMusicTrackAdapter(Context context, List<Artist> artistLis) {
        this.layoutInflater = LayoutInflater.from(context);
        this.artistList=artistLis;
        instance = ImageLoader.getInstance();
        netImgOption = ImageGetter.getNetImgOption();
		mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noalbumcover_artist);
    }
    @Override
    public int getCount() {
        return this.artistList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.artistList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder mItemViewHolder;
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.item_netmusic_artist_tracks, null);
            mItemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(mItemViewHolder);
        } else {
            mItemViewHolder = (ItemViewHolder) convertView.getTag();
        }
		// Reset to the placeholder first so a recycled row does not keep showing the previous
		// artist's avatar while the new one loads.
		mItemViewHolder.mViewHolderImage.setImageBitmap(mBitmap);
        Artist artist=artistList.get(position); 
		
        mItemViewHolder.mViewHolderTitle.setText(artist.getName());
        instance.displayImage(artist.getAvatar(), mItemViewHolder.mViewHolderImage, netImgOption);
        return convertView;
    }

    /**
     * Caches the title and image views found once per inflated row, so getView avoids repeated
     * findViewById calls.
     */
    public class ItemViewHolder{
        public final TextView mViewHolderTitle;
        public final ImageView mViewHolderImage;
        public ItemViewHolder(View view) {
            mViewHolderImage = (ImageView)view.findViewById(R.id.netmusic_artist_img);
            mViewHolderTitle = (TextView)view.findViewById(R.id.netmusic_artist_text);
        }
    }
}
