/*
 * Fetches album data from remote services: single albums with their tracks, album lists by
 * category code, category menus and nodes, and albums searched by artist. Each Sync method checks
 * its input, builds a map of request arguments and passes it, with an endpoint from ServiceUrls,
 * to a new DataAcquirer, then returns the result. Invalid input returns the freshly made result
 * object marked ERROR_INVALID_PARAMETER, with no request made. Each Async method submits a Job to
 * DataRequestThreadPool: its run stores the Sync result in a field, and its onPostRun hands that
 * field to the listener when one was given. Paged calls turn a 1-based page and a page type into
 * an offset and a length.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumCategory;
import com.ixderex.music.model.AlbumCategoryList;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.SearchAlbumResult;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class AlbumManager {
	/**
	 * Category codes that getAlbumListSync sends as categorycode; getAlbumList and
	 * getLosslessAlbumList use HOT_ALBUM, and getNewAlbumListSync uses NEWEST_ALBUM.
	 */
	public static final String HOT_ALBUM = "NL_Album_Hotest";

	public static final String NEWEST_ALBUM = "NL_Album_Newest";

	public static AlbumManager instance = null;

	/**
	 * Keeps nothing from the context; each request method takes its own context instead.
	 */
	public AlbumManager(Context context) {

	}

	/**
	 * onGetAlbum receives single-album results, onGetAlbumList paged lists, and onGetNewAlbumList
	 * only the list from getNewAlbumListAsync. The nested interfaces serve the id-based list,
	 * category menu, category node and artist-search calls.
	 */
	@Keep
	public interface AlbumListener {
		void onGetAlbum(Album album);

		void onGetAlbumList(int page, int pageType, AlbumList albumList);

		void onGetNewAlbumList(int page, int pageType, AlbumList albumList);
		@Keep
		public interface onGetAlbumListListener{
			void  onGetAlbumList(List<Album> albumList);
		}
		@Keep
		public interface onGetAlbumCategoryListener {
			void onGetAlbumCategory(AlbumCategoryList albumCategoryList);
		}
		@Keep
		public interface onGetAlbumNodelistListener {
			void onGetAlbumNodelist(AlbumCategory albumCategory);
		}
		@Keep
		public interface onGetAlbumByArtistListener {
			void onGetAlbumList(int page, int pageType, SearchAlbumResult results);
		}
	}

	/**
	 * The first check skips the lock once an instance exists; the second, inside the lock, stops a
	 * thread that waited there from creating another instance.
	 */
	public static AlbumManager getInstance(Context context) {
		if (instance != null) {
		    return instance;
		}
		synchronized (AlbumManager.class) {
		    if (instance == null) {
			instance = new AlbumManager(context);
		    }
		}

		return instance;
    	}

	/**
	 * Fetches an album's tracks in one request from offset 0. The length comes from
	 * MusicHelper.getPageSize applied to the album's total count, not to a page type. isLossless
	 * picks which of the two subitemtype values is sent. A negative id returns an error-marked
	 * list; id 0 is accepted.
	 */
	private MusicList getMusicList(Context context, long albumId,
	    	int albumCount, boolean isLossless) {
		MusicList musicList = new MusicList();
		if (albumId < 0) {
	    	musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
		    return musicList;
		}

		Map<String, String> args = new HashMap<String, String>();
		args.put("albumid", String.valueOf(albumId));
		args.put("offset", "0");
		args.put("length", String.valueOf(MusicHelper.getPageSize(albumCount)));
		args.put("subitemtype", isLossless ? "MP3-320K-FTD" : "MP3-128K-FTD");

		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();

		return acquirer.acquire(context, ServiceUrls.getInstance().albumItemBySubItemTypeUrl, args, musicList);

	}

	/**
	 * Fetches album info, and when isLoadItem is set, makes a second request for its tracks, sized
	 * by the total count from the first response, and replaces the album's items with them. After
	 * a non-negative id it reports the album to the behavior manager, using mAlbumId from the
	 * response rather than the albumId argument. A negative id returns before any request or
	 * report.
	 */
	public Album getAlbumImp(Context context, long albumId, boolean isLossless, boolean isLoadItem) {
		Album album = new Album();
		if (albumId < 0) {
	    	album.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
		    return album;
		}

		Map<String, String> args = new HashMap<String, String>();
		args.put("albumid", String.valueOf(albumId));

		DataAcquirer<Album> acquirer = new DataAcquirer<Album>();

		album =  acquirer.acquire(context, ServiceUrls.getInstance().albumInfoAltUrl, args, album);
		if (isLoadItem) {
		    MusicList musicList = getMusicList(context, albumId,
			   album.getTotalCount(), isLossless);
		    album.mItems = musicList.getItems();
		}
		OnlineManagerEngine.getInstance(context).getBehaviorManager(context).listenAlbumAsync(context, album.mAlbumId);
		return album;
    }


   /**
    * onPostRun hands back the page and pageType it was given, so the listener can tell which page
    * the result belongs to.
    */
   public void getAlbumByArtistAsync(final Context context, final String itemname, final String albumname, final String artistname, final int page,
				      final int pageType, final boolean needCache, final AlbumListener.onGetAlbumByArtistListener onGetAlbumByArtistListener) {
		 DataRequestThreadPool.submit(new Job() {
            	       private SearchAlbumResult result;

			   @Override
			   public void run() {
			   		result = getAlbumByArtistSync(context, itemname, albumname, artistname,
						      page, pageType, needCache);
			   }

			   @Override
			   public void onPostRun() {
				   if (onGetAlbumByArtistListener != null) {
					onGetAlbumByArtistListener.onGetAlbumList(page, pageType, result);
				   }
			   }

		 });
	}


	/**
	 * Requires a non-empty albumname, a non-empty artistname and a page of 1 or more; itemname is
	 * sent unchecked. The album name also seeds the result object.
	 */
	public SearchAlbumResult getAlbumByArtistSync(Context context, String itemname, String albumname, String artistname, int page, int pageType, boolean needCache) {
		SearchAlbumResult searchAlbumResult = new SearchAlbumResult(albumname);
		if (TextUtil.isEmpty(albumname) || TextUtil.isEmpty(artistname) || page <= 0) {
	    	searchAlbumResult.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
		    return searchAlbumResult;
		}

		int nPage = MusicHelper.getPageSize(pageType);

		Map<String, String> args = new HashMap<String, String>();
		args.put("itemname", itemname);
		args.put("albumname", albumname);
		args.put("artistname", artistname);
		// start is the 0-based index of the page's first row: if getPageSize returns 20, page 3
		// gives start 40 and rows 20.
		args.put("start", String.valueOf((page - 1) * nPage));
		args.put("rows", String.valueOf(nPage));

		DataAcquirer<SearchAlbumResult> acquirer = new DataAcquirer<SearchAlbumResult>();

		searchAlbumResult = acquirer.acquire(context, ServiceUrls.getInstance().albumSearchByArtistUrl,
			args, searchAlbumResult, DataAcquirer.getCacheTime(needCache));

		return searchAlbumResult;

	}

	/**
	 * Standard quality with tracks loaded: isLossless is false and isLoadItem is true.
	 */
	public Album getAlbum(Context context, long albumId) {
		return getAlbumImp(context, albumId, false, true);
	}

	/**
	 * As in every Async method here, the result field is written by run and read by onPostRun, so
	 * it relies on the pool calling them in that order.
	 */
	public void getAlbumAsync(final Context context, final long albumId,
					   final AlbumListener albumListener) {
		DataRequestThreadPool.submit(new Job() {
			private Album result;

			@Override
			public void run() {
		    	result = getAlbum(context, albumId);
			}

			@Override
			public void onPostRun() {
			    if (albumListener != null) {
				    albumListener.onGetAlbum(result);
		    	    }
			}

		});
	}
	
	/**
	 * Same as getAlbum, but the tracks are requested with the lossless subitemtype.
	 */
	public Album getLosslessAlbum(Context context, long albumId) {
		return getAlbumImp(context, albumId, true, true);
	}

	public void getLosslessAlbumAsync(final Context context, final long albumId,
			final AlbumListener albumListener) {
		DataRequestThreadPool.submit(new Job() {
			private Album result;

			@Override
			public void run() {
			result = getLosslessAlbum(context, albumId);
			}

			@Override
			public void onPostRun() {
			if (albumListener != null) {
				albumListener.onGetAlbum(result);
				}
			}

		});
	}

	public void getAlbumCategoryAsync(final Context context, final String categoryId, final boolean needCache,
									  final AlbumListener.onGetAlbumCategoryListener onGetAlbumCategoryListener) {
		DataRequestThreadPool.submit(new Job() {
			private AlbumCategoryList result;

			@Override
			public void run() {
				result = getAlbumCategorySync(context, categoryId, needCache);
			}

			@Override
			public void onPostRun() {
				if ( onGetAlbumCategoryListener != null) {
					onGetAlbumCategoryListener.onGetAlbumCategory(result);
				}
			}
		});
	}
	/**
	 * Sends categoryId as categorycode without checking it, and asks for at most 100 entries from
	 * offset 0, with no paging.
	 */
	public AlbumCategoryList getAlbumCategorySync(Context context, String categoryId, boolean needCache) {
		AlbumCategoryList   albumCategoyList = new AlbumCategoryList();
		Map<String, String> args = new HashMap<String, String>();
		args.put("categorycode",categoryId);
		args.put("offset","0");
		args.put("length","100");
		DataAcquirer<AlbumCategoryList> acquirer = new DataAcquirer<AlbumCategoryList>();
		albumCategoyList = acquirer.acquire(context, ServiceUrls.getInstance().categoryMenuUrl, args, albumCategoyList, DataAcquirer.getCacheTime
				(needCache));
		return albumCategoyList;
	}

	public void getAlbumListAsync(final Context context, final String id,
												final AlbumListener.onGetAlbumListListener onGetAlbumListListener) {
		DataRequestThreadPool.submit(new Job() {
					  private  List<Album> result;

				  @Override
				  public void run() {
					   result = getAlbumListSync(context, id);
				  }

				  @Override
				  public void onPostRun() {
					  if (onGetAlbumListListener != null) {
						  onGetAlbumListListener.onGetAlbumList(result);
					  }
				  }

			  }

		);
	}


	/**
	 * Looks the album up by id on the album-info endpoint, parses the reply into an AlbumList and
	 * returns only its items; a null id returns null without a request.
	 */
	public List<Album> getAlbumListSync(Context context, String id) {
		if (id == null)
            return null;

        Map<String, String> args = new HashMap<String, String>();
        args.put("albumid", String.valueOf(id));

        DataAcquirer<AlbumList> acquirer = new DataAcquirer<AlbumList>();

        AlbumList list = acquirer.acquire(context, ServiceUrls.getInstance()
                .albumInfoAltUrl, args, new AlbumList());

        return list.getItems();
	}

	public void getAlbumNodelistAsync(final Context context, final String categoryId, final boolean needCache,
									  final AlbumListener.onGetAlbumNodelistListener  onGetAlbumNodelistListener) {
		DataRequestThreadPool.submit(new Job() {
			private AlbumCategory result;

			@Override
			public void run() {
				result = getAlbumNodelistSync(context, categoryId, needCache);
			}

			@Override
			public void onPostRun() {
				if ( onGetAlbumNodelistListener != null) {
					onGetAlbumNodelistListener.onGetAlbumNodelist(result);
				}
			}
		});
	}

	/**
	 * An id that TextUtil.isNumeric accepts is sent as categoryid, and any other id as
	 * categorycode; an empty id returns an error-marked result. At most 100 nodes are fetched from
	 * offset 0.
	 */
	public AlbumCategory  getAlbumNodelistSync(Context context, String categoryId, boolean needCache) {
		AlbumCategory      albumCategoryList = new AlbumCategory();
		if(TextUtil.isEmpty(categoryId)) {
			albumCategoryList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return albumCategoryList;
		}
		Map<String, String> args = new HashMap<String, String>();
		args.put(TextUtil.isNumeric(categoryId)?"categoryid":"categorycode",categoryId);
		args.put("offset","0");
		args.put("length","100");
		DataAcquirer<AlbumCategory> acquirer = new DataAcquirer<AlbumCategory>();
		albumCategoryList = acquirer.acquire(context, ServiceUrls.getInstance().categoryNodelistUrl, args, albumCategoryList, DataAcquirer
				.getCacheTime(needCache));
		return albumCategoryList;

	}


	/**
	 * Paged list for any category code; the result reaches onGetAlbumList together with the
	 * original page and pageType.
	 */
	public void getAlbumListAsync(final Context context, final String url,
	    	final int page, final int pageType, final boolean needCache,
	    	final AlbumListener albumListener) {
		DataRequestThreadPool.submit(new Job() {
			private AlbumList albumList;

			@Override
			public void run() {
		    	albumList = getAlbumListSync(context, url, page, pageType, needCache);
			}

			@Override
			public void onPostRun() {
			    if (albumListener != null) {
					albumListener.onGetAlbumList(page,
			    	    pageType, albumList);
		    	    }
			}

		});
	}
	/**
	 * The url argument is sent as the categorycode, not used as an address; the endpoint is always
	 * categoryAlbumUrl. A page of 0 or below returns an error-marked list. Otherwise offset is
	 * (page - 1) times the page size, so page 1 starts at 0 and page 2 with a size of 30 starts at
	 * 30. needCache sets the cache time through DataAcquirer.getCacheTime.
	 */
	public AlbumList getAlbumListSync(Context context, String url, int page, int pageType, boolean needCache) {
		AlbumList albumList = new AlbumList();
		if (page <= 0) {
		    albumList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
		    return albumList;
		}

		int nPage = MusicHelper.getPageSize(pageType);

		Map<String, String> args = new HashMap<String, String>();
		args.put("categorycode", url);
		args.put("offset", String.valueOf((page - 1) * nPage));
		args.put("length", String.valueOf(nPage));

		DataAcquirer<AlbumList> acquirer = new DataAcquirer<AlbumList>();
		albumList = acquirer.acquire(context, ServiceUrls.getInstance().categoryAlbumUrl,
			args, albumList, DataAcquirer.getCacheTime(needCache));

		return albumList;
	}

   // to retrieve new album list
	public void getNewAlbumListAsync(final Context context, final int page, final int pageType,
		final AlbumListener albumListener, final boolean needCache) {
		// Unlike the other list calls, this reports through onGetNewAlbumList, and its needCache
		// parameter comes after the listener.
		DataRequestThreadPool.submit(new Job() {
	    	private AlbumList albumList;

		    @Override
		    public void run() {
		    	albumList = getNewAlbumListSync(context, page, pageType, needCache);
		    }

		    @Override
		    public void onPostRun() {
			if (albumListener != null) {
			    albumListener.onGetNewAlbumList(page,
				pageType, albumList);
		        }
		    }

		});
	}

	/**
	 * Page validation and the offset arithmetic happen in getAlbumListSync.
	 */
	public AlbumList getNewAlbumListSync(Context context, int page, int pageType, boolean needCache) {
		return getAlbumListSync(context, AlbumManager.NEWEST_ALBUM, page, pageType, needCache);
	}

	// to get losslesss album list
	public void getLosslessAlbumListAsync(final Context context, final int page, final int pageType,
			final boolean needCache, final AlbumListener albumListener) {
		DataRequestThreadPool.submit(new Job() {
			private AlbumList albumList;

			@Override
			public void run() {
				albumList = getLosslessAlbumList(context, page, pageType, needCache);
			}

			@Override
			public void onPostRun() {
				if (albumListener != null) {
					albumListener.onGetAlbumList(page, pageType, albumList);
				}
			}

		});
	}

	public AlbumList getLosslessAlbumList(Context context, int page, int pageType, boolean needCache) {
		return getAlbumListSync(context, AlbumManager.HOT_ALBUM, page, pageType, needCache);
	}
	
	// to get hot album list
	public void getAlbumListAsync(final Context context, final int page, final int pageType,
			final boolean needCache, final AlbumListener albumListener) {
		// This overload takes no category code and fetches through getAlbumList, which fixes the
		// category.
		DataRequestThreadPool.submit(new Job() {
		    private AlbumList albumList;

		    @Override
		    public void run() {
		    	albumList = getAlbumList(context, page, pageType, needCache);
		    }

		    @Override
		    public void onPostRun() {
				if (albumListener != null) {
						albumListener.onGetAlbumList(page, pageType, albumList);
				}
		    }

		});
	}
	
	/**
	 * 得到热度最高的专辑列表
	 * @param context
	 * @param page
	 * @param pageType
	 * @param needCache
	 */
	public AlbumList getAlbumList(Context context, int page, int pageType, boolean needCache) {
		// The category is fixed to HOT_ALBUM; paging and page checks happen in getAlbumListSync.
		String url = AlbumManager.HOT_ALBUM;
		return getAlbumListSync(context, url, page, pageType, needCache);
	}
}
