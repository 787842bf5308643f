/*
 * Resolves a list position to a SongInfo through the adapter and carries out one voice command on
 * it. Playlist, collect, uncollect, share and download go to the CallBack, while adding to the
 * play queue goes straight to ShareHelper2 as a one-song list. A position whose item is not a
 * SongInfo ends the action silently, and delete only logs.
 */
package com.mitara.music.tablet.base;

import android.content.Context;
import android.widget.BaseAdapter;

import app.cloud.bean.SongInfo;
import app.data2.ShareHelper2;
import app.music.util.Logger;
import java.util.Collections;

public class OnNetMusicVoiceCommandListener  implements OnVoiceCommandListener {
	public BaseAdapter adapter;
	public CallBack callBack;

	/**
	 * Returns null when the adapter item is null or not a SongInfo; needs adapter to be set.
	 */
	public final SongInfo getSong(int pos) {
		Object object = adapter.getItem(pos);
		SongInfo song = null;
		if (object != null && object instanceof SongInfo){
			song = (SongInfo)object;
		}
		Logger.log("OnNetMusicVoiceCommandListener get pos:"+pos+" song:"+song);
		return song;
	}

	/**
	 * Ignores the context and leaves adapter and callBack null.
	 */
	public OnNetMusicVoiceCommandListener(Context context) {
	}

	public OnNetMusicVoiceCommandListener(Context context, BaseAdapter adapter, CallBack callBack) {
		this(context);
		this.adapter = adapter;
		this.callBack = callBack;
	}

	@Override
	public void addToPlaylist(int pos) {
		SongInfo song = getSong(pos);
		if (song == null) {
			return;
		}
		if (callBack != null) {
		    callBack.addToPlaylistImpl(song);
        }
	}

	@Override
	public void addToPlayqueue(int pos) {
		SongInfo song = getSong(pos);
		if (song == null) {
			return;
		}
		// Unlike the other actions, this one works without a callBack.
		ShareHelper2.getInstance().addSongs(Collections.singletonList(song));
	}

	@Override
	public void collect(int pos) {
		SongInfo song = getSong(pos);
		if (song == null) {
			return;
		}
		if (callBack != null) {
		    callBack.collectImpl(song, true);
        }
	}

	@Override
	public void unCollect(int pos) {
		SongInfo song = getSong(pos);
		if (song == null) {
			return;
		}
		if (callBack != null) {
		    callBack.collectImpl(song, false);
        }
	}

	@Override
	public void share(int pos) {
		SongInfo song = getSong(pos);
		if (song == null) {
			return;
		}

		if (callBack != null) {
		    callBack.shareImpl(song);
        }
	}

	@Override
	public void delete(int pos) {
	    Logger.log("OnNetMusicVoiceCommandListener delete pos:"+pos);
	}

    @Override
    public void download(int pos) {
          SongInfo song = getSong(pos);
	     if (song == null) {
		   return;
	     }
	     if (callBack != null) {
		   callBack.downloadSongImpl(song);
        }
	}

	public static interface CallBack {
		void addToPlaylistImpl(SongInfo song);

		/**
		 * enable true collects the song, false uncollects it.
		 */
		void collectImpl(SongInfo song, boolean enable);

		void shareImpl(SongInfo song);

		void downloadSongImpl(SongInfo song);
	}
}
