/*
 * Binds a ranked list of songs to rows that show the 1-based position, the title, a marker for the
 * song whose id matches MusicUtils2.getAudioId(), and a download control. The isPlayfragment flag
 * given at construction selects the row layout and the alternative download drawables everywhere
 * they are set. Each row's download state follows four cases: a local file is present, there is no
 * download entity, the entity is not successful, or the entity is successful. Progress from a
 * running download reaches the row through either the click listener's callback or an
 * EntityListener. Both check the song id held in the ring view's tag before changing views.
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

public class NetTopSongsAdapter extends BaseAdapter {
	private final LayoutInflater layoutInflater;
	private final Context context;
	private final List<Song> songList;
	/**
	 * Final, so every row this adapter inflates uses the same layout and drawable set.
	 */
	private final boolean isPlayfragment;
	
	public NetTopSongsAdapter(Context context, List<Song> songList,boolean isPlayfragment) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.songList = songList;
		this.isPlayfragment=isPlayfragment;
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
		// Ids are plain positions and are not tied to the song.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder mItemViewHolder;
		if (convertView == null) {
			// The flag picks between two row layouts; both must contain every id ItemViewHolder
			// looks up.
			if(isPlayfragment){
				convertView = this.layoutInflater.inflate(R.layout.item_netmusic_albumsongs, null);
			}else{
				convertView = this.layoutInflater.inflate(R.layout.item_netmusic_topsongs, null);
			}	
			mItemViewHolder = new ItemViewHolder(convertView);
			convertView.setTag(mItemViewHolder);
		} else {
			mItemViewHolder = (ItemViewHolder) convertView.getTag();
		}

		Song mSong = songList.get(position);
		// Position 0 shows as 1, position 9 as 10.
		mItemViewHolder.mViewHolderOrder.setText("" + (position + 1));
		mItemViewHolder.mViewHolderTitle.setText(mSong.getName());
        // The song id in the ring's tag tells the progress listeners which song the row currently
        // shows.
        mItemViewHolder.mViewHolderDownload.setTag(mSong.getId());

		// For the matching song the play-now icon replaces the rank number.
		if(MusicUtils2.getAudioId() == mSong.getId()) {
			mItemViewHolder.iv_play_now.setVisibility(View.VISIBLE);
			mItemViewHolder.mViewHolderOrder.setVisibility(View.GONE);
		} else {
			mItemViewHolder.iv_play_now.setVisibility(View.GONE);
			mItemViewHolder.mViewHolderOrder.setVisibility(View.VISIBLE);
		}
		
		// A local copy takes precedence over any download entity; the button shows the completed
		// image and is disabled.
		if(MusicUtils.isAlreadyExiest(mSong)){
			mItemViewHolder.mViewHolderDownload.setVisibility(View.GONE);
			if(isPlayfragment){
				mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_complete2_play);
			}else{
				mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_complete);
			}
			mItemViewHolder.mViewHolderImage.setVisibility(View.VISIBLE);
			mItemViewHolder.mViewHolderImage.setEnabled(false);
		} else {
        	// Entity looked up by song id; null leads to the plain, enabled download button.
        	DownloadEntity downloadEntity=DownloadHelper.instances().getEntity(mSong.getId());
        	if(downloadEntity==null){
        		mItemViewHolder.mViewHolderDownload.setVisibility(View.GONE);
	            if(isPlayfragment){
	            	mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download2_play_selector);
	    		}else{
	    			mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_selector);
	    		}
	            mItemViewHolder.mViewHolderImage.setEnabled(true);
	            mItemViewHolder.mViewHolderImage.setVisibility(View.VISIBLE);
	            // Only the not-downloaded and in-progress states get a click listener. Completed
	            // states disable the button instead.
	            mItemViewHolder.mViewHolderImage.setOnClickListener(new DownloadOnClickListener(position,mItemViewHolder.mViewHolderDownload,mItemViewHolder.mViewHolderImage,mSong.getId(),context));
           	}else if(downloadEntity.getDownloadStatus()!=DownloadManager.STATUS_SUCCESSFUL){
           		// Not yet successful: the ring is shown with the stored progress used as its sweep
           		// angle.
           		mItemViewHolder.mViewHolderDownload.setVisibility(View.VISIBLE);
            	mItemViewHolder.mViewHolderDownload.setSweepAngle((int)downloadEntity.getProgess());
            	if(isPlayfragment){
            		mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download2_play_selector);
            	}else{
            		mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_selector);
            	}
            	mItemViewHolder.mViewHolderImage.setEnabled(true);
            	mItemViewHolder.mViewHolderImage.setOnClickListener(new DownloadOnClickListener(position,mItemViewHolder.mViewHolderDownload,mItemViewHolder.mViewHolderImage,mSong.getId(),context));
            	mItemViewHolder.mViewHolderImage.setVisibility(View.GONE);
            	// Any existing listener, for example one set by the click path, is replaced so
            	// updates reach the views of the row now bound.
		            DownloadEntity.DownloadListener	listener=new EntityListener(downloadEntity,mItemViewHolder.mViewHolderDownload,mItemViewHolder.mViewHolderImage);
		            downloadEntity.setDownLoadListener(listener);
           }else{
        		mItemViewHolder.mViewHolderDownload.setVisibility(View.GONE);
        		if(isPlayfragment){
        			mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_complete2_play);
        		}else{
        			mItemViewHolder.mViewHolderImage.setImageResource(R.drawable.btn_download_complete);
        		}
	        	mItemViewHolder.mViewHolderImage.setVisibility(View.VISIBLE);
	        	mItemViewHolder.mViewHolderImage.setEnabled(false);
        	}
        }

		return convertView;
	}

	/**
	 * Delivers progress of a running download to the row views passed at bind time. It acts only
	 * while the ring's tag equals the entity's track id, so a recycled row showing another song is
	 * not changed.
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
				// Progress is an arc angle here, so 360 or more means a full ring: the ring hides
				// and the button becomes the disabled completed image from the flag's drawable
				// set.
				if(progress>=360f){
		        	downloadView.setVisibility(View.GONE);
		        	if(isPlayfragment){
		        		mViewHolderImage.setImageResource(R.drawable.btn_download_complete2_play);
	        		}else{
	        			mViewHolderImage.setImageResource(R.drawable.btn_download_complete);
	        		}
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
	  * Starts a download of the song at the captured position when the button is clicked, passing
	  * a callback bound to this row's views and song id.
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
	        	// context must be a Activity or the cast throws. The last argument is the
	        	// 1-based rank shown in the row.
	        	DownloadHelper.instances().download((Activity)NetTopSongsAdapter.this.context, songList.get(position),new DownloadEntity.DownloadListener(){

					@Override
					public void onProgressChangged(float progress) {
						Logger.d("progress is : " + progress);
						// Updates apply only while the ring still carries this song's id; each one
						// hides the button and shows the ring before the completion and -2 checks.
						if(((Long)downloadView.getTag()).longValue()==tagId){
							mViewHolderImage.setVisibility(View.GONE);
							downloadView.setVisibility(View.VISIBLE);
							downloadView.setSweepAngle((int) progress);
							if(progress>=360f){
				        		downloadView.setVisibility(View.GONE);
				        		if(isPlayfragment){
				        			mViewHolderImage.setImageResource(R.drawable.btn_download_complete2_play);
				        		}else{
				        			mViewHolderImage.setImageResource(R.drawable.btn_download_complete);
				        		}
				        		mViewHolderImage.setVisibility(View.VISIBLE);
				        		mViewHolderImage.setEnabled(false);
				        	}else if(progress==-2f){
				        		mViewHolderImage.setVisibility(View.VISIBLE);
				 				downloadView.setVisibility(View.GONE);
				        	}
						}
					}
				},position+1);
	        }
	    }


    /**
     * Caches the row's views once per inflation; all are read from whichever of the two layouts
     * was inflated.
     */
    public class ItemViewHolder {
        public final TextView mViewHolderOrder;
        public final TextView mViewHolderTitle;
        public final ImageView mViewHolderImage;
        public final MusicDownloadView mViewHolderDownload;
		public final ImageView iv_play_now;

        public ItemViewHolder(View view) {
            mViewHolderOrder = (TextView) view.findViewById(R.id.net_netmusic_topsong_tv);
            mViewHolderTitle=(TextView) view.findViewById(R.id.net_netmusic_topsong_name);
            mViewHolderImage = (ImageView) view.findViewById(R.id.net_netmusic_topsong_dl);
            mViewHolderDownload = (MusicDownloadView) view.findViewById(R.id.music_download_view);
			iv_play_now = (ImageView)view.findViewById(R.id.iv_play_now);
        }
    }
}
