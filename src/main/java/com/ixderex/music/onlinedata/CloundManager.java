/*
 * Wraps the user's remote favourites and playlists in blocking calls, each with a callback twin.
 * Each blocking method checks its arguments and builds a HashMap of request parameters from the
 * member id or library id held by SDKEngine. It sends them through a new DataAcquirer to a URL
 * from ServiceUrls and returns the parsed object or its error code. Each callback twin wraps its
 * blocking method in a Job for DataRequestThreadPool: run() stores the result in a field of the
 * Job and onPostRun() passes it to the listener when one is given. Favourite lists arrive as bare
 * entries and are then filled with details from other managers, with the favourite date carried
 * across by id.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.Songlist;
import com.ixderex.music.model.SonglistList;
import com.ixderex.music.model.VirtualObject;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance fields, so every method works only from its arguments and the SDKEngine
 * singleton. getInstance hands out a shared object, but the public constructor can also make
 * separate instances that behave the same.
 */
@Keep
public class CloundManager {
	/**
	 * Object type strings sent as the objtype parameter; every favourite add, delete, check and
	 * list call uses one of these four.
	 */
	public final static String OBJ_TYPE_MUSIC = "music";
	public final static String OBJ_TYPE_ALBUM = "album";
	public final static String OBJ_TYPE_ARTIST = "artist";
	/**
	 * The methods named Playlist use this value, so a favourite playlist goes to the server as a
	 * station object.
	 */
	public final static String OBJ_TYPE_RADIO = "station";
	
	@Keep
	public interface CloundInterface {
		@Keep
		public interface isCloundSongListener {
			/**
			 * result is the server's isFavSong value, or the invalid-parameter code when objId was
			 * empty, in the same int.
			 */
			public void isCloundSong(String objId, int result);
		}
		
		@Keep
		public interface isCloundAlbumListener {
			public void isCloundAlbum(String objId, int result);
		}
		
		@Keep
		public interface isCloundArtistListener {
			public void isCloundArtist(String objId, int result);
		}
		
		@Keep
		public interface isCloundPlaylistListener {
			public void isCloundPlaylist(String objId, int result);
		}
		
		@Keep
		public interface onCloundSongAddListener {
			/**
			 * errorCode is the single code for the whole comma-separated id string, not a code per
			 * id.
			 */
			public void onCloundSongAdd(String id, int errorCode);
		}
		
		@Keep
		public interface onCloundAlbumListener {
			public void onAddCloundAlbum(String id, int errorCode);
			public void onDelCloundAlbum(String id, int errorCode);
			/**
			 * Gets the list exactly as getCloundAlbum returns it, including the early error object
			 * when page or pageSize failed the check.
			 */
			public void onGetCloundAlbum(AlbumList result);
		}
		
		@Keep
		public interface onCloundArtistListener {
			public void onAddCloundArtist(String id, int errorCode);
			public void onDelCloundArtist(String id, int errorCode);
			public void onGetCloundArtist(ArtistList result);
		}
		
		@Keep
		public interface onCloundPlayListListener {
			public void onAddCloundPlayList(String id, int errorCode);
			public void onDelCloundPlayList(String id, int errorCode);
			public void onGetCloundPlayList(SonglistList result);
		}
		
		@Keep
		public interface onCloundSongDelListener {
			public void onCloundSongDel(String id, int errorCode);
		}
		
		@Keep
		public interface onGetCloundMusicListener {
			public void onGetCloundMusic(MusicList result);
		}
		
		@Keep
		public interface onGetCollectSongsListener {
			public void onGetCollectSongs(MusicList result);
		}
		
		@Keep
		public interface onAddSonglistListener {
			public void onAddSonglist(String songlistId, int errorCode);
		}
		
		@Keep
		public interface onAddSongToSonglistListener {
			/**
			 * songIds is the comma-separated string as the caller passed it, unchanged.
			 */
			public void onAddSongToSonglist(String songlistId, String songIds, int errorCode);
		}
		
		@Keep
		public interface onDelSongInSonglistListener {
			public void onDelSongInSonglist(String songlistId, String songIds, int errorCode);
		}
		
		@Keep
		public interface onDelSonglistListener {
			public void onDelSonglist(String songlistId, int errorCode);
		}
		
		@Keep
		public interface onGetSonglistDetailListener {
			/**
			 * errorCode repeats songlist.getErrorCode(), so listeners may read either.
			 */
			public void onGetSonglistDetail(Songlist songlist, int errorCode);
		}
		
		@Keep
		public interface onGetPlaylistListListener {
			public void onGetPlaylistList(SonglistList songlistList);
		}
		
		@Keep
		public interface onUpdateSonglistListener {
			public void onUpdateSonglistName(String songlistId, int errorCode);
		}
	}
	
	/**
	 * Public and not final, so outside code can replace or clear it; getInstance builds a new one
	 * only while it is null.
	 */
	public static CloundManager instance = null;
	
	/**
	 * The context matters only on the call that builds the instance, and even then the constructor
	 * ignores it. The unlocked check returns at once when an instance exists; the locked re-check
	 * stops two first calls that race from each creating one.
	 */
	public static CloundManager getInstance(Context context) {
		if(instance != null) {
			return instance;
		}
		
		synchronized(CloundManager.class) {
			if(instance == null) {
				instance = new CloundManager(context);
			}
		}
		return instance;
	}
	
	/**
	 * The context is not stored; nothing here keeps a reference to it.
	 */
	public CloundManager(Context context) {
	}
	
	/**删除收藏，
	 * @param context
	 * @param ids
	 * @param objType "artist","album","music","station"
	 * @return 错误码，ids为空时返回-904
	 */
	private int delClound(Context context, String ids, String objType){
		// ids may hold several ids joined by commas. They go out as one objids value, so one
		// request covers the batch and a single code comes back for all of them.
		BaseObject base = new VirtualObject();
		if(TextUtil.isEmpty(ids)) {
			base.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return base.getErrorCode();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objtype", objType);
		params.put("objids", ids);
		// libid is fixed at -1 for favourites, while the playlist calls send the user's own
		// library id.
		params.put("libid", "-1");
		DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
		// The passed VirtualObject is the target for acquire; the returned object's error code is
		// the method's result.
		base = dataAcquirer.acquire(context, ServiceUrls.getInstance().deleteFavouriteUrl, params, base, 0L, 3);
		return base.getErrorCode();
	}
	
	/**添加收藏
	 * @param context
	 * @param ids
	 * @param objType "artist","album","music","station"
	 * @return 错误码，ids为空时返回-904
	 */
	private int addClound(Context context, String ids, String objType) {
		// Sends the same four keys as delClound and differs only in the URL; their insertion order
		// has no effect because HashMap keeps none.
		BaseObject baseObject = new VirtualObject();
		if(TextUtil.isEmpty(ids)) {
			baseObject.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return baseObject.getErrorCode();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("libid", "-1");
		params.put("objtype", objType);
		params.put("objids", ids);
		DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
		baseObject = dataAcquirer.acquire(context, ServiceUrls.getInstance().addFavouriteUrl, params, baseObject, 0L, 3);
		return baseObject.getErrorCode();
	}
	
	/**判断是否已收藏
	 * @param context
	 * @param objId
	 * @param objType "artist","album","music","station"
	 * @return 服务端返回的isFavSong，objId为空时返回-904
	 */
	private int isInClound(Context context, String objId, String objType) {
		// id and isFavSong are set on the object handed to acquire. The empty-id branch returns
		// the error code rather than isFavSong, so callers must tell a flag value from the
		// invalid-parameter code in one int.
		VirtualObject baseObject = new VirtualObject();
		baseObject.id = objId;
		baseObject.isFavSong = 0;
		if(TextUtil.isEmpty(objId)) {
			baseObject.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return baseObject.getErrorCode();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objids", objId);
		// The key here is libids, while add and delete send libid; both carry -1.
		params.put("libids", "-1");
		params.put("objtype", objType);
		DataAcquirer<VirtualObject> dataAcquirer = new DataAcquirer<VirtualObject>();
		// Uses the five-argument acquire, without the trailing 3 that the add and delete calls
		// pass.
		baseObject = dataAcquirer.acquire(context, ServiceUrls.getInstance().isFavouriteUrl, params, baseObject, 0L);
		return baseObject.isFavSong;
	}
	
	/**逐个id请求同一接口，返回最后一次请求的错误码
	 */
	private int requestLoop(Context context, String[] ids, String url, HashMap<String, String> params, VirtualObject result) {
		int errorCode = 0;
		BaseObject base = result;
		for(String id : ids) {
			params.put("objId", id);
			DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
			base = dataAcquirer.acquire(context, url, params, base, 0L, 3);
			errorCode = base.getErrorCode();
			LogUtil.d("addCloundSong&delCloundSong", "Song id:" + id + ",result:" + errorCode);
		}
		return errorCode;
	}
	
	/**添加专辑收藏，ids逗号隔开
	 * @param context
	 * @param ids 专辑ID列表
	 * @return 错误码
	 */
	public int addCloundAlbum(Context context, String ids) {
		// One request for all comma-separated album ids, returning one code for the batch.
		return addClound(context, ids, OBJ_TYPE_ALBUM);
	}
	
	/**
	 * addAlbumResult carries the code from run() to onPostRun(), so the value the callback gets is
	 * only meaningful once run() has finished. With a null callback the request still goes out and
	 * the result is dropped.
	 */
	public void addCloundAlbumAsyn(final Context context, final String id, final CloundInterface.onCloundAlbumListener callback) {
		Job job = new Job() {
			private int addAlbumResult;
			
			@Override
			public void run() {
				addAlbumResult = addCloundAlbum(context, id);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onAddCloundAlbum(id, addAlbumResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**添加歌手收藏，ids逗号隔开
	 * @param context
	 * @param ids 歌手ID列表
	 * @return 错误码
	 */
	public int addCloundArtist(Context context, String ids) {
		// Same path as addCloundAlbum with the artist object type.
		return addClound(context, ids, OBJ_TYPE_ARTIST);
	}
	
	/**
	 * Same Job pattern as addCloundAlbumAsyn; the listener's onAddCloundArtist gets the id string
	 * as passed.
	 */
	public void addCloundArtistAsyn(final Context context, final String id, final CloundInterface.onCloundArtistListener callback) {
		Job job = new Job() {
			private int addArtistResult;
			
			@Override
			public void run() {
				addArtistResult = addCloundArtist(context, id);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onAddCloundArtist(id, addArtistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**添加电台收藏
	 * @param context
	 * @param ids 电台ID列表
	 * @return 错误码
	 */
	public int addCloundPlaylist(Context context, String ids) {
		// Sends the station object type, which is the type getCloundPlaylist lists and
		// isPlaylistInClound checks.
		return addClound(context, ids, OBJ_TYPE_RADIO);
	}
	
	/**
	 * Reports through onAddCloundPlayList of the playlist listener, the same listener type used
	 * for deleting and listing.
	 */
	public void addCloundPlaylistAsyn(final Context context, final String id, final CloundInterface.onCloundPlayListListener callback) {
		Job job = new Job() {
			private int addPlaylistResult;
			
			@Override
			public void run() {
				addPlaylistResult = addCloundPlaylist(context, id);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onAddCloundPlayList(id, addPlaylistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**添加歌曲收藏，ids逗号隔开
	 * @param context
	 * @param ids 歌曲ID列表
	 * @return 错误码
	 */
	public int addCloundSong(Context context, String ids) {
		return addClound(context, ids, OBJ_TYPE_MUSIC);
	}
	
	/**
	 * Overload told apart only by the listener argument; it queues the three-argument
	 * addCloundSong on the pool.
	 */
	public void addCloundSong(final Context context, final String id, final CloundInterface.onCloundSongAddListener callback) {
		Job job = new Job() {
			private int addSongResult;
			
			@Override
			public void run() {
				addSongResult = addCloundSong(context, id);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onCloundSongAdd(id, addSongResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**往歌单里添加歌曲，如果超过100首，将标识错误码
	 * 修改库为当前登录用户的库，需要先登录成功
	 * @param playlistId，歌单ID
	 * @param playlistItems，歌曲列表，逗号分隔
	 * @param context
	 * @return 0 success，-1000用户未登录
	 */
	public int addSongToSonglist(Context context, String playlistId, String playlistItems) {
		BaseObject base = new VirtualObject();
		// split(",") counts the items: "a,b,c" gives 3, and 101 ids are rejected before any
		// request. split drops trailing empty strings, so "a,b," counts as 2.
		if(TextUtil.isEmpty(playlistId)||TextUtil.isEmpty(playlistItems) || playlistItems.split(",").length > 100) {
			base.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return base.getErrorCode();
		}
		
		// Checked after the arguments, so bad arguments report the invalid-parameter code even
		// when no user is logged in.
		final String libraryId = getLibrayId(context);
		if(TextUtil.isEmpty(libraryId)) {
			base.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
			return base.getErrorCode();
		}
		// Edits go to the library of the current SDKEngine user, sent as libraryid with the
		// playlist id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("libraryid", libraryId);
		params.put("playlistid", playlistId);
		params.put("playlistitem", playlistItems);
		DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
		// All ids travel in one playlistitem value, and the server's answer sets the returned
		// code.
		base = dataAcquirer.acquire(context, ServiceUrls.getInstance().addItemsToPlayListUrl, params, base, 0L, 3);
		return base.getErrorCode();
	}
	
	/**
	 * The listener gets the original playlistId and playlistItems strings back with the code.
	 */
	public void addSongToSonglist(final Context context, final String playlistId, final String playlistItems, final CloundInterface.onAddSongToSonglistListener callback) {
		Job job = new Job() {
			private int addSongToSonglistResult;
			
			@Override
			public void run() {
				addSongToSonglistResult = addSongToSonglist(context, playlistId, playlistItems);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onAddSongToSonglist(playlistId, playlistItems, addSongToSonglistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**修改库为当前登录用户的库，需要先登录成功
	 * @param playlistName 歌单名称，长度不能超过50个字
	 * @return 成功VirtualObject.errorCode=0，参数错误-904，未登录-1000
	 */
	public VirtualObject addSonglist(Context context, String playlistName) {
		VirtualObject base = new VirtualObject();
		// length() counts UTF-16 chars: a 50-char name passes and 51 is rejected, so the limit
		// here is 50 against 30 when renaming.
		if(TextUtil.isEmpty(playlistName) || playlistName.length() > 50) {
			base.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return base;
		}
		
		SDKEngine sdkEngine = SDKEngine.getInstance();
		// Reads the library id straight from SDKEngine, the same value getLibrayId returns.
		String libraryId = sdkEngine.getUser().getLibraryID();
		if(!TextUtil.isEmpty(libraryId)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("playlistname", playlistName);
			params.put("libraryid", libraryId);
			// The name is also sent as the description; type 0, shared 0 and rating 1 are fixed
			// for every new playlist.
			params.put("description", playlistName);
			params.put("type", String.valueOf(0));
			params.put("shared", String.valueOf(0));
			params.put("rating", String.valueOf(1));
			DataAcquirer<VirtualObject> dataAcquirer = new DataAcquirer<VirtualObject>();
			// Returns the object from acquire, and the callback variant reads songListId from it.
			base = dataAcquirer.acquire(context, ServiceUrls.getInstance().addPlayListUrl, params, base, 0L, 3);
			return base;
		}else {
			base.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
			return base;
		}
	}
	
	public void addSonglist(final Context context, final String name, final CloundInterface.onAddSonglistListener callback) {
		Job job = new Job() {
			private VirtualObject result;
			
			@Override
			public void run() {
				result = addSonglist(context, name);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					// On the early-return paths no request is made, so songListId is whatever a
					// new VirtualObject holds; listeners should check the error code first.
					callback.onAddSonglist(result.songListId, result.getErrorCode());
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**删除专辑收藏，ids逗号隔开
	 * @param context
	 * @param ids 专辑ID列表
	 * @return 错误码
	 */
	public int delCloundAlbum(Context context, String ids) {
		// One request for all comma-separated album ids through delClound, returning one code for
		// the batch.
		return delClound(context, ids, OBJ_TYPE_ALBUM);
	}
	
	/**
	 * delAlbumResult passes the code from run() to onPostRun(); the same onCloundAlbumListener
	 * type also receives add and list results.
	 */
	public void delCloundAlbumAsyn(final Context context, final String id, final CloundInterface.onCloundAlbumListener callback) {
		Job job = new Job() {
			private int delAlbumResult;
			
			@Override
			public void run() {
				delAlbumResult = delCloundAlbum(context, id);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onDelCloundAlbum(id, delAlbumResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**删除歌手收藏，ids逗号隔开
	 * @param context
	 * @param ids 歌手ID列表
	 * @return 错误码
	 */
	public int delCloundArtist(Context context, String ids) {
		// Artist removal with the same batching and single code as album removal.
		return delClound(context, ids, OBJ_TYPE_ARTIST);
	}
	
	public void delCloundArtistAsyn(final Context context, final String id, final CloundInterface.onCloundArtistListener callback) {
		Job job = new Job() {
			private int delArtistResult;
			
			@Override
			public void run() {
				delArtistResult = delCloundArtist(context, id);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onDelCloundArtist(id, delArtistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**删除电台收藏，ids逗号隔开
	 * @param context
	 * @param ids 电台ID列表
	 * @return 错误码
	 */
	public int delCloundPlaylist(Context context, String ids) {
		// Removes station-type favourites, matching what addCloundPlaylist adds.
		return delClound(context, ids, OBJ_TYPE_RADIO);
	}
	
	public void delCloundPlaylistAsyn(final Context context, final String id, final CloundInterface.onCloundPlayListListener callback) {
		Job job = new Job() {
			private int delPlaylistResult;
			
			@Override
			public void run() {
				delPlaylistResult = delCloundPlaylist(context, id);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onDelCloundPlayList(id, delPlaylistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**删除歌曲收藏，ids逗号隔开
	 * @param context
	 * @param ids 歌曲ID列表
	 * @return 错误码
	 */
	public int delCloundSong(Context context, String ids) {
		// Song removal with the same batching and single code as the other delete calls.
		return delClound(context, ids, OBJ_TYPE_MUSIC);
	}
	
	/**
	 * Overload told apart only by the listener argument; it reports through onCloundSongDel.
	 */
	public void delCloundSong(final Context context, final String id, final CloundInterface.onCloundSongDelListener callback) {
		Job job = new Job() {
			private int delSongResult;
			
			@Override
			public void run() {
				delSongResult = delCloundSong(context, id);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onCloundSongDel(id, delSongResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**从歌单中删除歌曲，如果超过20首，将标识错误码
	 * 修改库为当前登录用户的库，需要先登录成功
	 * @param playlistId，歌单ID
	 * @param playlistItems，歌曲列表，逗号分隔
	 * @param context
	 * @return 0 success，-1000用户未登录
	 */
	public int delSongInSonglist(Context context, String playlistId, String playlistItems) {
		BaseObject base = new VirtualObject();
		// The limit here is 20 ids against 100 for adding: 21 ids fail locally without a request.
		if(TextUtil.isEmpty(playlistId)||TextUtil.isEmpty(playlistItems) || playlistItems.split(",").length > 20) {
			base.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return base.getErrorCode();
		}
		
		// The login check comes after the argument check, in the same order as addSongToSonglist.
		final String libraryId = getLibrayId(context);
		if(TextUtil.isEmpty(libraryId)) {
			base.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
			return base.getErrorCode();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("libraryid", libraryId);
		params.put("playlistid", playlistId);
		params.put("playlistitem", playlistItems);
		DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
		// Sends the same libraryid, playlistid and playlistitem keys as addSongToSonglist, to
		// deletePlayListItemsUrl.
		base = dataAcquirer.acquire(context, ServiceUrls.getInstance().deletePlayListItemsUrl, params, base, 0L, 3);
		return base.getErrorCode();
	}
	
	public void delSongInSonglist(final Context context, final String playlistId, final String playlistItems, final CloundInterface.onDelSongInSonglistListener callback) {
		Job job = new Job() {
			private int delSongInSonglistResult;
			
			@Override
			public void run() {
				delSongInSonglistResult = delSongInSonglist(context, playlistId, playlistItems);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onDelSongInSonglist(playlistId, playlistItems, delSongInSonglistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**删除歌单
	 * 修改库为当前登录用户的库，需要先登录成功
	 * @param playlistId，歌单ID
	 * @param context
	 * @return 0 success，-1000用户未登录
	 */
	public int delSonglist(Context context, String playlistId) {
		// Removes the whole playlist, sending only the library id and the playlist id.
		BaseObject base = new VirtualObject();
		if(TextUtil.isEmpty(playlistId)) {
			base.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return base.getErrorCode();
		}
		
		final String libraryId = getLibrayId(context);
		if(TextUtil.isEmpty(libraryId)) {
			base.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
			return base.getErrorCode();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("libraryid", libraryId);
		params.put("playlistid", playlistId);
		DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
		base = dataAcquirer.acquire(context, ServiceUrls.getInstance().deletePlayListUrl, params, base, 0L, 3);
		return base.getErrorCode();
	}
	
	/**
	 * The listener gets the playlistId as passed, with the code from delSonglist.
	 */
	public void delSonglist(final Context context, final String playlistId, final CloundInterface.onDelSonglistListener callback) {
		Job job = new Job() {
			private int delSonglistResult;
			
			@Override
			public void run() {
				delSonglistResult = delSonglist(context, playlistId);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onDelSonglist(playlistId, delSonglistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**获取收藏的专辑
	 * @param context
	 * @param page 页数，从1开始
	 * @param pageSize
	 * @param useCache
	 * @return page或pageSize不对时errorCode为-904
	 */
	public AlbumList getCloundAlbum(Context context, int page, int pageSize, boolean useCache) {
		AlbumList albumList = new AlbumList();
		// page starts at 1, and pageSize 0 passes the check and asks for length 0. For page 3 and
		// pageSize 20 the offset sent is (3-1)*20 = 40.
		if(page < 1 || pageSize < 0){
			albumList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return albumList;
		}
		
		SDKEngine sdkEngine = SDKEngine.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", sdkEngine.getMemberId());
		params.put("objtype", OBJ_TYPE_ALBUM);
		params.put("time", "0");
		params.put("offset", String.valueOf((page - 1)*pageSize));
		params.put("length", String.valueOf(pageSize));
		DataAcquirer<AlbumList> dataAcquier = new DataAcquirer<AlbumList>();
		// A fresh AlbumList is the target rather than albumList. The cache argument is 10000 when
		// useCache is set and 0 otherwise, the same choice as the other list calls.
		AlbumList responseAlbumList = dataAcquier.acquire(context, ServiceUrls.getInstance().getFavouriteAlt2Url, params, new AlbumList(), useCache ? 10000L : 0L, 3);
		
		if(responseAlbumList.getItems()!=null){
			// Builds a string with a comma before every id, then removes the first character: ids
			// 5 and 9 become ",5,9" and then "5,9", for one detail lookup.
			StringBuilder builder = new StringBuilder();
			for (Album album : responseAlbumList.getItems()) {
				builder.append(",");
				builder.append(album.mAlbumId);
			}
			
			builder.deleteCharAt(0);
			// A synchronous detail fetch through the album manager on this same thread, so this
			// method costs two round trips.
			List<Album> itemList = OnlineManagerEngine.getInstance(context).getAlbumManager(context).getAlbumListSync(context, builder.toString());
			
			if(null != itemList){
				// 把收藏时间带到详情对象上
				for(Album album : itemList) {
					// A linear search per detail album, so n albums cost up to n*n comparisons; a
					// detail album with no favourite match keeps its own mCloudDate.
					for(Album album_clound : responseAlbumList.getItems()) {
						if(album_clound.mAlbumId.equals(album.mAlbumId)){
							album.mCloudDate = album_clound.mCloudDate;
							break;
						}
					}
				}
				// Items are replaced by the detail list and count by its size, so order and count
				// follow the album manager's answer. When that answer is null, the bare favourite
				// entries stay.
				responseAlbumList.setItems(itemList);
				responseAlbumList.setCount(itemList.size());
			}
		}
		return responseAlbumList;
	}
	
	public void getCloundAlbumAsyn(final Context context, final int page, final int pageSize, final boolean useCache, final CloundInterface.onCloundAlbumListener callback) {
		Job job = new Job() {
			private AlbumList result = null;
			
			@Override
			public void run() {
				result = getCloundAlbum(context, page, pageSize, useCache);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onGetCloundAlbum(result);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**获取收藏的歌手
	 * @param context
	 * @param page 页数，从1开始
	 * @param pageSize
	 * @param useCache
	 * @return page或pageSize不对时errorCode为-904
	 */
	public ArtistList getCloundArtist(Context context, int page, int pageSize, boolean useCache) {
		ArtistList artistList = new ArtistList();
		if(page < 1 || pageSize < 0){
			artistList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return artistList;
		}
		
		SDKEngine sdkEngine = SDKEngine.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", sdkEngine.getMemberId());
		params.put("objtype", OBJ_TYPE_ARTIST);
		params.put("time", "0");
		params.put("offset", String.valueOf((page - 1)*pageSize));
		params.put("length", String.valueOf(pageSize));
		DataAcquirer<ArtistList> dataAcquier = new DataAcquirer<ArtistList>();
		// Artist favourites use getFavouriteAlt3Url; the length check on the builder keeps an
		// empty reply from failing at deleteCharAt.
		ArtistList responseArtistList = dataAcquier.acquire(context, ServiceUrls.getInstance().getFavouriteAlt3Url, params, new ArtistList(), useCache ? 10000L : 0L, 3);
		if(responseArtistList.getItems()!=null){
			StringBuilder builder = new StringBuilder();
			for (Artist artist : responseArtistList.getItems()) {
				builder.append(",");
				builder.append(artist.mArtistId);
			}
			if(builder.length() > 0) {
				builder.deleteCharAt(0);
			}
			// The detail artists replace the items as returned. Unlike albums, no favourite date
			// is copied and the count is left as the server sent it.
			List<Artist> itemList = OnlineManagerEngine.getInstance(context).getArtistManager(context).getArtistListSync(context, builder.toString());
			if(itemList != null){
				responseArtistList.setItems(itemList);
			}
		}
		return responseArtistList;
	}
	
	public void getCloundArtistAsyn(final Context context, final int page, final int pageSize, final boolean useCache, final CloundInterface.onCloundArtistListener callback) {
		Job job = new Job() {
			private ArtistList result = null;
			
			@Override
			public void run() {
				result = getCloundArtist(context, page, pageSize, useCache);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onGetCloundArtist(result);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**获取收藏的歌单
	 * @param context
	 * @param page 页数，从1开始
	 * @param pageSize
	 * @param useCache
	 * @return page或pageSize不对时errorCode为-904
	 */
	public SonglistList getCloundPlaylist(Context context, int page, int pageSize, boolean useCache) {
		SonglistList playlistList = new SonglistList();
		if(page < 1 || pageSize < 0){
			playlistList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return playlistList;
		}
		
		SDKEngine sdkEngine = SDKEngine.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", sdkEngine.getMemberId());
		params.put("objtype", OBJ_TYPE_RADIO);
		params.put("time", "0");
		params.put("offset", String.valueOf((page - 1)*pageSize));
		params.put("length", String.valueOf(pageSize));
		DataAcquirer<SonglistList> dataAcquier = new DataAcquirer<SonglistList>();
		// playlistList is passed as the target for acquire. The result then goes through
		// getPlaylistInfo, which makes one more request per playlist.
		SonglistList responsePlaylistList = dataAcquier.acquire(context, ServiceUrls.getInstance().getFavouriteAltUrl, params, playlistList, useCache ? 10000L : 0L, 3);
		String libraryId = SDKEngine.getInstance().getUser().getLibraryID();
		return getPlaylistInfo(responsePlaylistList, libraryId, context, useCache);
	}
	
	/**获取歌单信息
	 * @param songlistList
	 * @param libraryId
	 * @param context
	 * @param useCache
	 * @return 返回需要的歌单信息对象
	 */
	private SonglistList getPlaylistInfo(SonglistList songlistList, String libraryId, Context context, boolean useCache) {
		// A null list or an empty songlists comes back unchanged.
		if(songlistList != null && !CollectionUtil.isEmpty(songlistList.songlists)) {
			List<Songlist> oldSonglistList = songlistList.songlists;
			List<Songlist> resSonglistList = new ArrayList<Songlist>();
			Songlist songlist = null;
			final int size = oldSonglistList.size();
			for(int i=0; i<size; i++){
				// One detail request per favourite, each for page 1 with 20 items through the
				// deprecated categoryItemUrl call, so ten favourites mean ten more requests in
				// sequence.
				songlist = getSonglistDetail(context, oldSonglistList.get(i).getSonglistId(), 1, 20, useCache);
				// Unavailable details are dropped, so the returned page can be shorter than the
				// favourite page.
				if(songlist.isAvailable()) {
					resSonglistList.add(songlist);
				}
			}
			// Copies the favourite date onto each kept detail by id match; order follows the
			// favourite list, since details were added in that order.
			for(Songlist resSonglist : resSonglistList) {
				for(Songlist songlist_new : songlistList.songlists){
					if(resSonglist.getSonglistId().equals(songlist_new.getSonglistId())) {
						resSonglist.mCloudDate = songlist_new.mCloudDate;
						break;
					}
				}
			}
			// Only songlists is replaced; the error code and other fields stay as acquire left
			// them.
			songlistList.songlists = resSonglistList;
		}
		return songlistList;
	}
	
	public void getCloundPlaylistAsyn(final Context context, final int page, final int pageSize, final boolean useCache, final CloundInterface.onCloundPlayListListener callback) {
		Job job = new Job() {
			private SonglistList result = null;
			
			@Override
			public void run() {
				result = getCloundPlaylist(context, page, pageSize, useCache);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onGetCloundPlayList(result);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**获取收藏的歌曲
	 * @param context
	 * @param page 页数，从1开始
	 * @param pageSize
	 * @param useCache
	 * @return page或pageSize不对时errorCode为-904
	 */
	public MusicList getCloundSongs(Context context, int page, int pageSize, boolean useCache) {
		MusicList musicList = new MusicList();
		if(page < 1 || pageSize < 0){
			musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return musicList;
		}
		
		SDKEngine sdkEngine = SDKEngine.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", sdkEngine.getMemberId());
		params.put("objtype", OBJ_TYPE_MUSIC);
		params.put("time", "0");
		params.put("offset", String.valueOf((page - 1)*pageSize));
		params.put("length", String.valueOf(pageSize));
		DataAcquirer<MusicList> dataAcquier = new DataAcquirer<MusicList>();
		MusicList responseMusicList = dataAcquier.acquire(context, ServiceUrls.getInstance().getFavouriteUrl, 
						params, musicList, useCache ? 10000L : 0L, 3);
		StringBuilder sb = new StringBuilder();
		// Empty ids are skipped, so the joined string has no blank entries: ids 7, empty and 9
		// give "7,9".
		if(responseMusicList.mItems != null) {
			final int size = responseMusicList.mItems.size();
			for(int i=0; i<size; i++) {
				Music mMusic = responseMusicList.mItems.get(i);
				if(!TextUtil.isEmpty(mMusic.mId)) {
					sb.append(",");
					sb.append(mMusic.mId);
				}
			}
			if(sb.length() > 0) {
				sb.deleteCharAt(0);
			}
		}
		// The detail lookup runs even when the favourite page had no items, and then gets an empty
		// id string.
		MusicList itemMusicList = OnlineManagerEngine.getInstance(context).getMusicManager(context).getItemInfoEx(context, sb.toString());
		if(itemMusicList.getItems() != null){
			// Each favourite slot is swapped for its detail Music, with mCloudDate carried over,
			// so page order is kept. A slot with no detail match keeps the bare favourite entry.
			for(int i=0, size=responseMusicList.mItems.size(); i<size; i++) {
				Music mMusic = responseMusicList.mItems.get(i);
				for(int j=0, size1=itemMusicList.getItems().size(); j<size1; j++) {
					Music newMusic = itemMusicList.getItems().get(j);
					if(mMusic.mId.equals(newMusic.mId)) {
						newMusic.mCloudDate = mMusic.mCloudDate;
						responseMusicList.mItems.set(i, newMusic);
						break;
					}
				}
			}
		}
		return responseMusicList;
	}
	
	/**根据错误码判断
	 * @param context
	 * @param page
	 * @param pageSize
	 * @param useCache
	 */
	public void getCloundSongs(final Context context, final int page, final int pageSize, final boolean useCache, final CloundInterface.onGetCloundMusicListener callback) {
		// result passes the list from run() to onPostRun(), and the listener gets it unchanged.
		Job job = new Job() {
			private MusicList result;
			
			@Override
			public void run() {
				result = getCloundSongs(context, page, pageSize, useCache);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onGetCloundMusic(result);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**获取收藏的歌曲，不补全歌曲详情
	 * @param context
	 * @param page 页数，从1开始
	 * @param pageSize
	 * @param useCache
	 * @return page或pageSize不对时errorCode为-904
	 */
	public MusicList getCloundSongsForIsInCloud(Context context, int page, int pageSize, boolean useCache) {
		// Sends the same request as getCloundSongs but stops there, so the items carry only what
		// the favourite reply holds and no detail requests follow.
		MusicList musicList = new MusicList();
		MusicList responseMusicList = new MusicList();
		if(page < 1 || pageSize < 0){
			musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return musicList;
		}
		
		SDKEngine sdkEngine = SDKEngine.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", sdkEngine.getMemberId());
		params.put("objtype", OBJ_TYPE_MUSIC);
		params.put("time", "0");
		params.put("offset", String.valueOf((page - 1)*pageSize));
		params.put("length", String.valueOf(pageSize));
		DataAcquirer<MusicList> dataAcquier = new DataAcquirer<MusicList>();
		responseMusicList = dataAcquier.acquire(context, ServiceUrls.getInstance().getFavouriteUrl, 
				params, musicList, useCache ? 10000L : 0L, 3);
		return responseMusicList;
	}
	
	@Deprecated
	public MusicList getCollectSongs(Context context, int page, int pageSize, boolean useCache) {
		// Delegates straight to getCloundSongs, with the same detail filling and the same error
		// codes.
		return getCloundSongs(context, page, pageSize, useCache);
	}
	
	@Deprecated
	public void getCollectSongsSync(final Context context, final int page, final int pageSize, final boolean useCache, final CloundInterface.onGetCollectSongsListener callback) {
		Job job = new Job() {
			private MusicList result;
			
			@Override
			public void run() {
				result = getCollectSongs(context, page, pageSize, useCache);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onGetCollectSongs(result);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**获取同步的歌单列表，并取回每个歌单的歌曲
	 * @param context
	 * @param page
	 * @param pageSize 不建议修改每页的歌单数
	 * @param useCache
	 * @return 成功errorCode=0，参数错误-904，未登录-1000
	 */
	public SonglistList getPlaylistList(Context context, int page, int pageSize, boolean useCache) {
		SonglistList list = new SonglistList();
		// Only page is checked here; pageSize goes through MusicHelper.getPageSize, and the offset
		// uses the adjusted value.
		if(page <= 0){
			list.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return list;
		}else{
			pageSize = MusicHelper.getPageSize(pageSize);
		}
		// A missing library id skips all requests and returns the not-logged-in code on the empty
		// list.
		String libraryId = SDKEngine.getInstance().getUser().getLibraryID();
		if(!TextUtil.isEmpty(libraryId)){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("libraryid", libraryId);
			params.put("offset", String.valueOf((page - 1)*pageSize));
			params.put("length", String.valueOf(pageSize));
			DataAcquirer<SonglistList> dataAcquirer = new DataAcquirer<SonglistList>();
			list = dataAcquirer.acquire(context, ServiceUrls.getInstance().playListByLibraryIdUrl, params, list, useCache ? 10000L : 0L, 3);
			List<Songlist> songlistList = list.songlists;
			// Fills each playlist's songs with another request. A count of 12 asks for 12 songs
			// and a count of 0 asks for 30. getSonglistDetail then turns any size of 50 or more
			// into 20, so a count of 60 gets 20 songs, and only the first page is read.
			for(int i=0; i<songlistList.size(); i++){
				Songlist songlist = songlistList.get(i);
				int length = songlist.getCount() == 0 ? 30 : songlist.getCount(); 
				// Only songs is taken from the detail; when that request fails, songs is whatever
				// an empty Songlist holds.
				songlist.songs = getSonglistDetail(context, songlist.getSonglistId(), 1, length, useCache).songs;
			}
			return list;
		}else{
			list.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
			return list;
		}
	}
	
	public void getPlaylistList(final Context context, final int page, final int pageSize, final boolean useCache, final CloundInterface.onGetPlaylistListListener callback) {
		Job job = new Job() {
			private SonglistList result;
			
			@Override
			public void run() {
				result = getPlaylistList(context, page, pageSize, useCache);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onGetPlaylistList(result);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**获取歌单的详情
	 * @deprecated 此接口已弃用
	 * @param categoryId 歌单id
	 * @param page 页数，从1开始
	 * @param pageSize 一页的数量，须小于50，否则取20
	 * @return 成功errorCode=0，参数错误-904，未登录-1000
	 */
	@Deprecated
	public Songlist getSonglistDetail(Context context, String categoryId, int page, int pageSize, boolean useCache){
		Songlist songlist = new Songlist();
		// An empty id or a page of 0 or less gives the invalid-parameter code, and a missing
		// library id gives not-logged-in.
		if(!TextUtil.isEmpty(categoryId) && page > 0) {
			final SDKEngine sdkEngine = SDKEngine.getInstance();
			String libraryId = sdkEngine.getUser().getLibraryID();
			if(!TextUtil.isEmpty(libraryId)){
				page = page < 1 ? 1 : page;
				// pageSize 1 to 49 stays; 0, a negative value or 50 and above become 20. So 49
				// stays 49 and 50 becomes 20.
				pageSize = (pageSize > 0 && pageSize < 50) ? pageSize : 20;
				HashMap<String, String> params = new HashMap<String, String>();
				// Sends categoryid to categoryItemUrl, while getSonglistDetailSync sends
				// playlistid and libraryid to playListItemUrl. Here the library id is checked but
				// not sent.
				params.put("categoryid", categoryId);
				params.put("offset", String.valueOf((page - 1)*pageSize));
				params.put("length", String.valueOf(pageSize));
				DataAcquirer<Songlist> dataAcquirer = new DataAcquirer<Songlist>();
				// The cache argument comes from DataAcquirer.getCacheTime instead of the inline
				// 10000 or 0 choice, with no trailing 3.
				songlist = dataAcquirer.acquire(context, ServiceUrls.getInstance().categoryItemUrl, params, songlist, DataAcquirer.getCacheTime(useCache));
				return songlist;
			}else{
				songlist.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
				return songlist;
			}
		}else{
			songlist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return songlist;
		}
	}
	
	@Deprecated
	public void getSonglistDetail(final Context context, final String categoryId, final int cursor, final int pageSize, final boolean useCache, final CloundInterface.onGetSonglistDetailListener callback) {
		Job job = new Job() {
			private Songlist result;
			
			@Override
			public void run() {
				result = getSonglistDetail(context, categoryId, cursor, pageSize, useCache);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onGetSonglistDetail(result, result.getErrorCode());
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**获取歌单的详情
	 * @param songlistId 歌单id
	 * @param cursor 页数，从1开始
	 * @param pageSize 一页的数量
	 * @return 成功errorCode=0，参数错误-904，未登录-1000
	 */
	public Songlist getSonglistDetailSync(String songlistId, int cursor, int pageSize, boolean useCache){
		// Takes its context from SDKEngine, so callers need no Context; the async wrapper relies
		// on this too.
		Context context = SDKEngine.getInstance().getContext();
		Songlist songlist = new Songlist();
		if(!TextUtil.isEmpty(songlistId) && cursor > 0) {
			final SDKEngine sdkEngine = SDKEngine.getInstance();
			String libraryId = sdkEngine.getUser().getLibraryID();
			if(!TextUtil.isEmpty(libraryId)){
				// Size goes through MusicHelper.getPageSize rather than the 1-to-49 rule of
				// getSonglistDetail.
				pageSize = MusicHelper.getPageSize(pageSize);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("playlistid", songlistId);
				params.put("libraryid", libraryId);
				// cursor is a page number: cursor 2 with pageSize 20 gives offset 20.
				params.put("offset", String.valueOf((cursor - 1)*pageSize));
				params.put("length", String.valueOf(pageSize));
				DataAcquirer<Songlist> dataAcquirer = new DataAcquirer<Songlist>();
				songlist = dataAcquirer.acquire(context, ServiceUrls.getInstance().playListItemUrl, params, songlist, 
						useCache ? 10000L : 0L, 3);
				return songlist;
			}else{
				songlist.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
				return songlist;
			}
		}else{
			songlist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return songlist;
		}
	}
	
	public void getSonglistDetailAsync(final String songlistId, final int cursor, final int pageSize, final boolean useCache, final CloundInterface.onGetSonglistDetailListener callback) {
		Job job = new Job() {
			private Songlist songlist;
			
			@Override
			public void run() {
				songlist = getSonglistDetailSync(songlistId, cursor, pageSize, useCache);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					// songlist is never null here, because every path of getSonglistDetailSync
					// returns an object.
					callback.onGetSonglistDetail(songlist, songlist.getErrorCode());
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * Returns the server's isFavSong for the album, or the invalid-parameter code when objId is
	 * empty.
	 */
	public int isAlbumInClound(Context context, String objId) {
		return isInClound(context, objId, OBJ_TYPE_ALBUM);
	}
	
	/**
	 * isAlbumResult passes the flag from run() to onPostRun(), and the listener gets it with the
	 * objId as passed.
	 */
	public void isAlbumInClound(final Context context, final String objId, final CloundInterface.isCloundAlbumListener callback) {
		Job job = new Job() {
			private int isAlbumResult;
			
			@Override
			public void run() {
				isAlbumResult = isAlbumInClound(context, objId);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.isCloundAlbum(objId, isAlbumResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * Same flag rules as isAlbumInClound, with the artist object type.
	 */
	public int isArtistInClound(Context context, String objId) {
		return isInClound(context, objId, OBJ_TYPE_ARTIST);
	}
	
	public void isArtistInClound(final Context context, final String objId, final CloundInterface.isCloundArtistListener callback) {
		Job job = new Job() {
			private int isArtistResult;
			
			@Override
			public void run() {
				isArtistResult = isArtistInClound(context, objId);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.isCloundArtist(objId, isArtistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * Checks station-type favourites, the type that addCloundPlaylist adds.
	 */
	public int isPlaylistInClound(Context context, String objId) {
		return isInClound(context, objId, OBJ_TYPE_RADIO);
	}
	
	public void isPlaylistInClound(final Context context, final String objId, final CloundInterface.isCloundPlaylistListener callback) {
		Job job = new Job() {
			private int isPlaylistResult;
			
			@Override
			public void run() {
				isPlaylistResult = isPlaylistInClound(context, objId);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.isCloundPlaylist(objId, isPlaylistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * Same flag rules as isAlbumInClound, with the music object type.
	 */
	public int isSongInClound(Context context, String objId) {
		return isInClound(context, objId,OBJ_TYPE_MUSIC);
	}
	
	public void isSongInClound(final Context context, final String objId, final CloundInterface.isCloundSongListener callback) {
		Job job = new Job() {
			private int isSongResult;
			
			@Override
			public void run() {
				isSongResult = isSongInClound(context, objId);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.isCloundSong(objId, isSongResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * The context is not used; each call reads the user SDKEngine holds at that moment.
	 */
	private String getLibrayId(Context context) {
		return SDKEngine.getInstance().getUser().getLibraryID();
	}
	
	/**更新歌单的名称，长度不能超过30个字
	 * @param songlistId 歌单id
	 * @param playlistName 歌单名称
	 * @return 成功0，参数错误-904，未登录-1000
	 */
	public int updateSonglist(Context context, String songlistId, String playlistName) {
		BaseObject base = new VirtualObject();
		// The name limit is 30 chars here against 50 on creation, so a 40-char name can be created
		// but not set by rename.
		if(TextUtil.isEmpty(songlistId)||TextUtil.isEmpty(playlistName) || playlistName.length() > 30) {
			base.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return base.getErrorCode();
		}
		
		final String libraryId = getLibrayId(context);
		if(TextUtil.isEmpty(libraryId)) {
			base.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
			return base.getErrorCode();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("playlistid", songlistId);
		params.put("libraryid", libraryId);
		// shared, type and rating repeat the fixed values addSonglist sends. The new name goes
		// under the key name, while creation uses playlistname.
		params.put("shared", String.valueOf(0));
		params.put("type", String.valueOf(0));
		params.put("rating", String.valueOf(1));
		params.put("name", playlistName);
		DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
		base = dataAcquirer.acquire(context, ServiceUrls.getInstance().updatePlayListInfoUrl, params, base, 0L, 3);
		return base.getErrorCode();
	}
	
	/**
	 * Reports through onUpdateSonglistName with the songlistId as passed and the code from the
	 * blocking call.
	 */
	public void updateSonglist(final Context context, final String songlistId, final String playlistName, final CloundInterface.onUpdateSonglistListener callback) {
		Job job = new Job() {
			private int updateSonglistResult;
			
			@Override
			public void run() {
				updateSonglistResult = updateSonglist(context, songlistId, playlistName);
			}
			
			@Override
			public void onPostRun() {
				if(callback != null) {
					callback.onUpdateSonglistName(songlistId, updateSonglistResult);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
}
