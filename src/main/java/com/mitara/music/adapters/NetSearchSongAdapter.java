/*
 * Binds search result songs to rows that show the title, the artist and album, a marker for the
 * song whose id matches MusicUtils2.getAudioId(), and a download control. For each row getView
 * picks one of four download states: a local copy exists, there is no download entity, the entity
 * is not yet successful, or the entity is successful. It then sets the button image, its enabled
 * flag and the MusicDownloadView ring to match. Progress reaches the row through a
 * DownloadEntity.DownloadListener. That is either one attached when a download is started from a
 * click, or an EntityListener attached when a row is bound to a running download. Both listeners
 * check the song id stored in the ring's tag, so a recycled row now showing another song is left
 * alone.
 */
package com.mitara.music.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.download.DownloadEntity;
import com.mitara.music.download.DownloadHelper;
import com.mitara.music.netease.Song;
import com.mitara.music.ui.widgets.MusicDownloadView;
import app.music.util.Logger;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import java.util.List;

public class NetSearchSongAdapter extends BaseAdapter{
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final List<Song> songList;
	/**
	 * Pixel sizes read once from dimension resources; they limit the title width depending on
	 * whether the play-now icon is shown.
	 */
	private final int maxwidth1;
	private final int maxwidth2;
	private final int maxwidth3;
    public NetSearchSongAdapter(Context context, List<Song> songList) {
        this.context = context;
        this.songList = songList;
        this.layoutInflater = LayoutInflater.from(context);
		maxwidth1 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth1);
		maxwidth2 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth2);
		maxwidth3 = context.getResources().getDimensionPixelSize(R.dimen.quick_context_line_height);
    }
    @Override
    public int getCount() {
        // A null list counts as empty.
        return songList == null ? 0 : this.songList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.songList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder mItemViewHolder;
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.item_netsearch_track_list, null);
            mItemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(mItemViewHolder);
        } else {
            mItemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        Song mSong=songList.get(position);
        mItemViewHolder.mViewHolderArtist.setText(mSong.getArtistName() + " - " + mSong.getAlbumName());
        mItemViewHolder.mViewHolderTitle.setText(mSong.getName());
        // The song id in the ring's tag marks which song the row currently shows; the progress
        // listeners compare against it before touching the views.
        mItemViewHolder.mViewHolderDownload.setTag(mSong.getId());

        if(MusicUtils2.getAudioId() == mSong.getId()) {
        	mItemViewHolder.iv_play_now.setVisibility(View.VISIBLE);
			// The visible icon takes room from the title: with, say, maxwidth1 of 200 px and
			// maxwidth3 of 40 px the title may grow to 160 px, while rows without the icon use
			// maxwidth2.
			mItemViewHolder.mViewHolderTitle.setMaxWidth(maxwidth1 - maxwidth3);
        } else {
        	mItemViewHolder.iv_play_now.setVisibility(View.GONE);
			mItemViewHolder.mViewHolderTitle.setMaxWidth(maxwidth2);
        }
        
        // A local copy wins over any download entity: the button shows the completed image and is
        // disabled, so it does not react to clicks.
        if(MusicUtils.isAlreadyExiest(mSong)){
        	mItemViewHolder.mViewHolderDownload.setVisibility(View.GONE);
        	mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_complete);
        	mItemViewHolder.mViewHolderImage.setVisibility(View.VISIBLE);
        	mItemViewHolder.mViewHolderImage.setEnabled(false);
        } else {
        	// Looked up by song id; null leads to the plain, enabled download button.
        	DownloadEntity downloadEntity=DownloadHelper.instances().getEntity(mSong.getId());
        	if(downloadEntity==null){
        		mItemViewHolder.mViewHolderDownload.setVisibility(View.GONE);
	            mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_selector);
	            mItemViewHolder.mViewHolderImage.setEnabled(true);
	            mItemViewHolder.mViewHolderImage.setVisibility(View.VISIBLE);
	            // The click listener is set only in the not-downloaded and in-progress states. In the
	            // done states the button is disabled, so a listener left on a recycled view does not fire.
	            mItemViewHolder.mViewHolderImage.setOnClickListener(new DownloadOnClickListener(position,mItemViewHolder.mViewHolderDownload,mItemViewHolder.mViewHolderImage,mSong.getId(),context));
           	}else if(downloadEntity.getDownloadStatus()!=DownloadManager.STATUS_SUCCESSFUL){
        		// The entity exists but is not successful: the ring shows the stored progress as
        		// its sweep angle.
        		mItemViewHolder.mViewHolderDownload.setVisibility(View.VISIBLE);
            	mItemViewHolder.mViewHolderDownload.setSweepAngle((int)downloadEntity.getProgess());
            	mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_selector);
            	mItemViewHolder.mViewHolderImage.setEnabled(true);
            	mItemViewHolder.mViewHolderImage.setOnClickListener(new DownloadOnClickListener(position,mItemViewHolder.mViewHolderDownload,mItemViewHolder.mViewHolderImage,mSong.getId(),context));
				mItemViewHolder.mViewHolderImage.setVisibility(View.GONE);
            	// Any existing listener, for example one set by the click path, is replaced so
            	// updates reach the views of the row now bound.
		            DownloadEntity.DownloadListener	listener=new EntityListener(downloadEntity,mItemViewHolder.mViewHolderDownload,mItemViewHolder.mViewHolderImage);
		            downloadEntity.setDownLoadListener(listener);
           }else{
        		mItemViewHolder.mViewHolderDownload.setVisibility(View.GONE);
	        	mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_complete);
	        	mItemViewHolder.mViewHolderImage.setVisibility(View.VISIBLE);
	        	mItemViewHolder.mViewHolderImage.setEnabled(false);
        	}
        }
        
        return convertView;
    }
	
	/**
	 * Forwards progress of a running download to the row views passed at bind time, but only while
	 * the ring's tag still equals the entity's track id.
	 */
	class EntityListener implements DownloadEntity.DownloadListener{
    	private final MusicDownloadView downloadView; 
        private final ImageView mViewHolderImage;
        private final DownloadEntity downloadEntity;
        
    	public EntityListener(DownloadEntity downloadEntity,MusicDownloadView downloadView,ImageView mViewHolderImage){
    		this.downloadView=downloadView;
    		this.mViewHolderImage=mViewHolderImage;
    		this.downloadEntity=downloadEntity;
    	}
    	
		@Override
		public void onProgressChangged(float progress) {
			Logger.d("----onProgressChangged is---" + progress);
			if(((Long)downloadView.getTag()).longValue()==downloadEntity.getTrackId()){
			downloadView.setSweepAngle((int) progress);
				// Progress is used as an arc angle, so 360 or more is drawn as a full ring and
				// handled as finished: the ring hides and the button shows the disabled completed
				// image.
				if(progress>=360f){
					downloadView.setVisibility(View.GONE);
					mViewHolderImage.setImageResource(R.drawable.btn_download_complete);
					mViewHolderImage.setVisibility(View.VISIBLE);
					mViewHolderImage.setEnabled(false);
	        	}else if(progress==-2f){
	        		mViewHolderImage.setVisibility(View.VISIBLE);
	 				downloadView.setVisibility(View.GONE);
	        	}
			}
		}
        
    }
	
	/**
	 * Starts a download of the song at the captured position; the row views and the song id are
	 * kept so progress updates can find the row later.
	 */
	class DownloadOnClickListener implements View.OnClickListener {
        private final int position;
        private final long tagId;
        private final MusicDownloadView downloadView; 
        private final ImageView mViewHolderImage;
        
        public DownloadOnClickListener(int position, MusicDownloadView downloadView, ImageView mViewHolderImage, Long id, Context mContext) {
            this.position = position;
            this.downloadView=downloadView;
            this.mViewHolderImage=mViewHolderImage;
            this.tagId=id;
        }
        
        @Override
        public void onClick(View v) {
        	// context must be a Activity or this cast throws. The listener captures the
        	// views of the row bound at click time.
        	DownloadHelper.instances().download((Activity)NetSearchSongAdapter.this.context, songList.get(position),new DownloadEntity.DownloadListener(){

				@Override
				public void onProgressChangged(float progress) {
					Logger.d("progress is : " + progress);
					// Each update first swaps the button for the ring, then applies the same
					// completion and -2 handling as EntityListener.
					if(((Long)downloadView.getTag()).longValue()==tagId){
						mViewHolderImage.setVisibility(View.GONE);
						downloadView.setVisibility(View.VISIBLE);
						downloadView.setSweepAngle((int) progress);
						if(progress>=360f){
							downloadView.setVisibility(View.GONE);
			        		mViewHolderImage.setImageResource(R.drawable.btn_download_complete);
			        		mViewHolderImage.setVisibility(View.VISIBLE);
			        		mViewHolderImage.setEnabled(false);
			        	}else if(progress==-2f){
			        		mViewHolderImage.setVisibility(View.VISIBLE);
			 				downloadView.setVisibility(View.GONE);
			        	}
					}
				}
			},-1);
        }
    }
    
    /**
     * Holds the row's views, looked up once when the row is inflated; the play-now icon stays
     * private to the adapter.
     */
    public class ItemViewHolder {
        public final TextView mViewHolderTitle;
        public TextView mViewHolderArtist;
        public final MusicDownloadView mViewHolderDownload;
        public final ImageView mViewHolderImage;
		private final ImageView iv_play_now;

        public ItemViewHolder(View view) {
            mViewHolderTitle = (TextView) view.findViewById(R.id.listview_item_line_one);
            mViewHolderArtist = (TextView) view.findViewById(R.id.listview_item_line_two);
            mViewHolderDownload = (MusicDownloadView)view.findViewById(R.id.music_download_view);
            mViewHolderImage = (ImageView)view.findViewById(R.id.net_netmusic_topsong_dl);
			iv_play_now = (ImageView)view.findViewById(R.id.iv_play_now);
        }
    }

}
