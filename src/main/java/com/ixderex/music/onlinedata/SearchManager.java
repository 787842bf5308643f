/*
 * Runs the app's online search requests: each query method builds a parameter map, sends it to a
 * ServiceUrls endpoint through DataAcquirer and returns the filled result object. Each synchronous
 * method has an asynchronous twin that wraps it in a Job on DataRequestThreadPool and hands the
 * result to a listener. Paged searches send a zero-based start computed from a one-based page
 * index and the page size from MusicHelper.getPageSize. Invalid input comes back as a result
 * object carrying ERROR_INVALID_PARAMETER rather than as an exception, except for the name lookup,
 * which returns null. Callers reach it through the getInstance singleton, which the context
 * constructor wires to OnlineManagerEngine.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.Avatar;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.HotKeyword;
import com.ixderex.music.model.HotKeywordList;
import com.ixderex.music.model.LrcPicList;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.SearchAlbumResult;
import com.ixderex.music.model.SearchArtistResult;
import com.ixderex.music.model.SearchPlaylistResult;
import com.ixderex.music.model.SearchResult;
import com.ixderex.music.model.SearchResultByName;
import com.ixderex.music.model.SearchResultEx;
import com.ixderex.music.model.SearchSuggestion;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供搜索相关的数据访问接口
 */
@Keep
public class SearchManager {
	
	public static final String SEARCHTYPE_ARTIST = "ARTIST";
	public static final String SEARCHTYPE_ALBUM = "ALBUM";
	public static final String SEARCHTYPE_ITEM = "ITEM";
	

	/**
	 * Values for the searchtarget parameter of the aggregate searches; the overloads that take no
	 * target send SEARCH_TARGET_ALL.
	 */
	public static final String SEARCH_TARGET_ALL = "All";
	public static final String SEARCH_TARGET_ARITST = "Artist";
	public static final String SEARCH_TARGET_ALBUM = "Album";
	public static final String SEARCH_TARGET_ITEM = "Item";



	@Keep
	public interface LrcPicSearchListener {
		void onGetLrcPicList(LrcPicList lrcPicList);
	}

	/**
	 * The paged callbacks get back the index and size the caller passed, not the normalized page
	 * size sent to the server, so a caller can match each result to its request.
	 */
	@Keep
	public interface SearchListener {
		void onAggregateSearch(SearchResultEx searchResultsEx);

		void onGetHotKeyword(HotKeywordList hotKeywords);

		void onGetHotResult(int index, int size, HotKeyword hotKeyword);

		void onGetSearchSuggestion(SearchSuggestion suggestions);

		void onSearchAlbum(int index, int size, SearchAlbumResult albumResult);

		void onSearchArtist(int index, int size, SearchArtistResult artistResult);

		void onSearchLyric(String result);

		void onSearchMusic(int index, int size, SearchResult searchResult);

		void onSearchPlaylist(int index, int size, SearchPlaylistResult playlistResult);

		/**
		 * Receives only a picture URL, which is null when both names were empty or the lookup
		 * produced no object.
		 */
		@Keep
		interface SearchAlbumPictureListener {
			void onSearchAlbumPicture(String url);
		}

		/**
		 * Receives only an avatar URL, which is null when the keyword was empty or the lookup
		 * produced no object.
		 */
		@Keep
		interface SearchArtistAvatarListener {
			void onSearchArtistAvatar(String avatarUrl);
		}
	}
	
	/**
	 * Volatile so the unlocked read in getInstance sees a fully constructed instance once another
	 * thread has published it.
	 */
	public static volatile SearchManager instance;
	/**
	 * Set only by the context constructor; every request below passes it to DataAcquirer, except
	 * the hot keyword methods, which use their own context argument.
	 */
	public Context mContext;
	/**
	 * Taken from OnlineManagerEngine at construction; getHotResultSync asks the engine for its own
	 * managers rather than reading these fields.
	 */
	public AlbumManager mAlbumManager;
	public ArtistManager mArtistManager;
	
	/**
	 * Double-checked locking: the fast path skips the lock once the instance exists, and the
	 * second null check inside the lock keeps two racing threads from both constructing. Only the
	 * first caller's context is kept; contexts passed later are ignored.
	 */
	public static SearchManager getInstance(final Context context) {
		if (instance != null) {
			return instance;
		}
		
		synchronized (SearchManager.class) {
			if (instance == null) {
				instance = new SearchManager(context);
			}
		}
		
		return instance;
	}

	/**
	 * Leaves mContext and both managers null, so the request methods that pass mContext rely on
	 * the context constructor having been used instead.
	 */
	public SearchManager(){
		
	}
	
	/**
	 * Looks up the engine and both managers once, so the singleton holds them for its whole life.
	 */
	public SearchManager(Context context) {
		mContext = context;
			
		OnlineManagerEngine engine = OnlineManagerEngine.getInstance(mContext);
		mArtistManager = engine.getArtistManager(mContext);
		mAlbumManager = engine.getAlbumManager(mContext);
	}
	
	/**
	 * Copies details from the first album of a non-empty list onto the music; a null or empty list
	 * leaves the music untouched. The publish time fills both the publish and update dates, and
	 * the one big picture URL fills all four picture sizes.
	 */
	private void getAlbum(Music music, AlbumList albumList) {
		if (albumList != null && !CollectionUtil.isEmpty(albumList.getItems())) {
			Album album = albumList.getItems().get(0);
			music.mAlbumTitle = album.mTitle;
			music.mPublishTime = album.mPublishTime;
			music.mUpdateDate = album.mPublishTime;
			
			String picBig = album.mPicBig;
			music.mPicBig = picBig;
			music.mPicHuge = picBig;
			music.mPicPremium = picBig;
			music.mPicSmall = picBig;
		}	
	}
	
	/**
	 * Joins artist names with commas and returns null for a null or empty list. With names A and B
	 * the builder holds "A,B," and dropping the last character gives "A,B"; the list is non-empty
	 * here, so there is always a trailing comma to delete.
	 */
	private String getAritst(ArtistList artistList) {
		if (artistList != null && !CollectionUtil.isEmpty(artistList.getItems())) {
			String artist;
			StringBuilder artistsName = new StringBuilder();
			for (Artist item : artistList.getItems()) {
				artistsName.append(item.mName).append(",");
			}
			artist = artistsName.deleteCharAt(artistsName.length() - 1).toString();

			return artist;
		}
		
		
		return null;
	}
	
	/**
	 * Looks up album info by id with no cache time argument, returning what DataAcquirer yields
	 * for the fresh empty AlbumList.
	 */
	private AlbumList searchAlbum(String albumId) {
		AlbumList albumList = new AlbumList();
		Map<String, String> params = new HashMap<String, String>();
		params.put("albumid", albumId);
		
		return new DataAcquirer<AlbumList>().acquire(mContext, 
				ServiceUrls.getInstance().albumInfoUrl, params, albumList);	
	}
	
	/**
	 * Same id lookup as searchAlbum, against the artist info endpoint.
	 */
	private ArtistList searchAritst(String artistId) {
		ArtistList artistList = new ArtistList();
		Map<String, String> params = new HashMap<String, String>();
		params.put("artistid", artistId);
		
		return new DataAcquirer<ArtistList>().acquire(mContext, 
				ServiceUrls.getInstance().artistInfoUrl, params, artistList);
	}
	
	/**
	 * 简单地进行同步的数据访问，因此调用实现方法时，必须放到任务队列中，异步执行
	 * */
	public void aggregateSearchAsync(final String keyword, final int index, final int size, 
									final boolean cache, final SearchListener listener) {
		// Delegates with SEARCH_TARGET_ALL, so this overload always searches every target.
		aggregateSearchAsync(keyword, SEARCH_TARGET_ALL, index, size, cache, listener);
	}

	/**
	 * run performs the blocking request on a pool thread and stores the result in a field of the
	 * job, which onPostRun reads; with a null listener the result is discarded.
	 */
	public void aggregateSearchAsync(final String keyword, final String searchTarget, final int index, final int size,
			final boolean cache, final SearchListener listener) {
		Job job;
		job = new Job() {

			private SearchResultEx searchResultsEx;

			@Override
			public void run() {
				searchResultsEx = aggregateSearchSync(keyword, searchTarget, index, size, cache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onAggregateSearch(searchResultsEx);
				}
			}

		};

		DataRequestThreadPool.submit(job);
	}


	public void aggregateSearchExAsync(final String keyword, final int index, final int size,
									 final boolean cache, final SearchListener listener) {
		// Delegates with SEARCH_TARGET_ALL, like the plain aggregate overload.
		aggregateSearchExAsync(keyword, SEARCH_TARGET_ALL, index, size, cache, listener);
	}

	/**
	 * Same job shape as aggregateSearchAsync, but run calls the Ex synchronous search, so the
	 * request goes to the Ex endpoint; the listener still gets onAggregateSearch.
	 */
	public void aggregateSearchExAsync(final String keyword, final String searchTarget, final int index, final int size,
										final boolean cache, final SearchListener listener) {
		Job job;
		job = new Job() {

			private SearchResultEx searchResultsEx;

			@Override
			public void run() {
				searchResultsEx = aggregateSearchExSync(keyword, searchTarget, index, size, cache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onAggregateSearch(searchResultsEx);
				}
			}

		};

		DataRequestThreadPool.submit(job);
	}
	public SearchResultEx aggregateSearchExSync(String keyword, final int index, final int size, boolean cache){
		return aggregateSearchExSync(keyword, SEARCH_TARGET_ALL, index,size,cache);
	}

	/**
	 * Blocks on the network, so it needs a background thread. An empty keyword or a page index
	 * below 1 returns at once with ERROR_INVALID_PARAMETER and no request.
	 */
	public SearchResultEx aggregateSearchExSync(String keyword, final String searchTarget, final int index, final int size, boolean cache){
		SearchResultEx searchResultsEx = new SearchResultEx(keyword);

		if (TextUtil.isEmpty(keyword) || index <= 0) {
			searchResultsEx.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return searchResultsEx;
		}


		int pageSize = MusicHelper.getPageSize(size);

		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		// The index is one-based, so page 3 with a page size of 20 gives start 40, and page 1
		// always starts at 0.
		params.put("start", String.valueOf((index - 1) * pageSize));
		params.put("rows", String.valueOf(pageSize));
		params.put("searchtarget",searchTarget);

		// Differs from aggregateSearchSync only in using aggregateSearchExUrl; the cache flag
		// becomes a cache time through DataAcquirer.getCacheTime.
		return new DataAcquirer<SearchResultEx>().acquire(mContext,
				ServiceUrls.getInstance().aggregateSearchExUrl, params, searchResultsEx, DataAcquirer.getCacheTime(cache));
	}
	/**
	 * 简单地进行同步的数据访问，因此调用实现方法时，必须放到任务队列中，异步执行
	 * */
	public SearchResultEx aggregateSearchSync(String keyword, final int index, final int size, boolean cache){
		return aggregateSearchSync(keyword, SEARCH_TARGET_ALL, index,size,cache);
	}

	/**
	 * 简单地进行同步的数据访问，因此调用实现方法时，必须放到任务队列中，异步执行
	 * */
	public SearchResultEx aggregateSearchSync(String keyword, final String searchTarget, final int index, final int size, boolean cache){
		// Same validation and pagination as aggregateSearchExSync; only the endpoint differs.
		SearchResultEx searchResultsEx = new SearchResultEx(keyword);

		if (TextUtil.isEmpty(keyword) || index <= 0) {
			searchResultsEx.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return searchResultsEx;
		}


		int pageSize = MusicHelper.getPageSize(size);

		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((index - 1) * pageSize));
		params.put("rows", String.valueOf(pageSize));
		params.put("searchtarget",searchTarget);

		return new DataAcquirer<SearchResultEx>().acquire(mContext, 
				ServiceUrls.getInstance().aggregateSearchUrl, params, searchResultsEx, DataAcquirer.getCacheTime(cache));
	}
	
	/**
	 * Wraps getHotKeywordSync in a pool job; the context argument, not mContext, is used for the
	 * request.
	 */
	public void getHotKeywordAsync(final Context context, final int size, final boolean cache, 
			final SearchListener listener) {
		Job job = new Job() {
			
			private HotKeywordList hotKeywords;
			
			@Override
			public void run() {
				hotKeywords = getHotKeywordSync(context, size, cache);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetHotKeyword(hotKeywords);
				}
			}
			
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	public HotKeywordList getHotKeywordSync(Context context, int size, boolean cache) {
		HotKeywordList hotKeywords = new HotKeywordList();
		Map<String, String> params = new HashMap<String, String>();
		// Always asks for the first page of one fixed category, so only the length varies with
		// size.
		params.put("categorycode", "Genre_KV_Hot");
		params.put("offset", "0");
		params.put("length", String.valueOf(MusicHelper.getPageSize(size)));
		
		return new DataAcquirer<HotKeywordList>().acquire(context, 
				ServiceUrls.getInstance().categoryNodelistUrl, params, hotKeywords, 
				DataAcquirer.getCacheTime(cache));
	}
	
	public void getHotResultAsync(final Context context, final int hotKeywordId, final int index, 
			final int size, final boolean cache, final SearchListener listener) {
		Job job = new Job() {
			private HotKeyword hotKeyword;
			
			@Override
			public void run() {
				hotKeyword = getHotResultSync(context, hotKeywordId, index, size, cache);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetHotResult(index, size, hotKeyword);
				}
			}
			
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * Fetches one hot keyword entry page, then resolves its artist and album ids into full
	 * objects. A page index below 1 returns an error object without any request; hotKeywordId is
	 * sent as given.
	 */
	public HotKeyword getHotResultSync(Context context, int hotKeywordId, int index, 
			int size, boolean cache) {
		HotKeyword hotKeyword = new HotKeyword();
		if (index <= 0) {
			hotKeyword.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return hotKeyword;
		}
		
		int pageSize = MusicHelper.getPageSize(size);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("categoryid", String.valueOf(hotKeywordId));
		params.put("offset", String.valueOf((index - 1) * pageSize));
		params.put("length", String.valueOf(pageSize));
		
		// The acquired object replaces the placeholder, so the id lists read below come from the
		// server response.
		hotKeyword = new DataAcquirer<HotKeyword>().acquire(context, 
				ServiceUrls.getInstance().categoryKvItemUrl, params, hotKeyword, 
				DataAcquirer.getCacheTime(cache));
		
		// Must run after the acquire above, because the artist and album ids come from the
		// acquired object; both lookups are synchronous and add to the time this call blocks.
		OnlineManagerEngine engine = OnlineManagerEngine.getInstance(context);
		ArtistManager artstManager = engine.getArtistManager(context);
		AlbumManager albumManager = engine.getAlbumManager(context);
		
		java.util.List<Artist> artistList = artstManager.getArtistListSync(context, 
				hotKeyword.getArtistIds());
		hotKeyword.setArtists(artistList);
		
		java.util.List<Album> albumList = albumManager.getAlbumListSync(context, hotKeyword.getAlbumIds());
		hotKeyword.setAlbums(albumList);
		
		return hotKeyword;
	}
	
	/**
	 * 获得搜索建议列表同步，使用前要求在子线程中被调用
	 * */
	public SearchSuggestion getSearchSuggestion(String keyword, int index, int size) {
		SearchSuggestion searchSuggestion = new SearchSuggestion();
		Map<String, String> params;
		int pageSize;

		// Rejects an empty keyword or a page index below 1 before building any request.
		if (TextUtil.isEmpty(keyword) || index <= 0) {
			searchSuggestion.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return searchSuggestion;
		}

		pageSize = MusicHelper.getPageSize(size);

		params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((index - 1) * pageSize));
		params.put("rows", String.valueOf(pageSize));

		// Calls DataAcquirer without a cache time, unlike the other paged searches, so there is no
		// cache flag for suggestions.
		return new DataAcquirer<SearchSuggestion>().acquire(mContext, 
				ServiceUrls.getInstance().predictAggregateSearchUrl, params, searchSuggestion);
	}


	public void getSearchSuggestionAsync(final String keyword, final int index, 
			final int size, final SearchListener listener) {
		// Runs getSearchSuggestion on the pool and passes its result to onGetSearchSuggestion.
		Job job = new Job() {
			
			private SearchSuggestion searchSuggestion;
			
			@Override
			public void run() {
				searchSuggestion = getSearchSuggestion(keyword, index, size);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetSearchSuggestion(searchSuggestion);
				}
			}
			
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 根据专辑名搜索专辑的结果
	 * */
	public void searchAlbumAsync(final String keyword, final int index, 
			final int size, final boolean cache, final SearchListener listener) {
		// Runs searchAlbumSync on the pool and reports with the caller's index and size.
		Job job = new Job() {
			
			private SearchAlbumResult albumResult;
			
			@Override
			public void run() {
				albumResult = searchAlbumSync(keyword, index, size, cache);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onSearchAlbum(index, size, albumResult);
				}
			}
			
		};
		
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 异步
	 */
	public void searchAlbumPictureAsync(final String artist, final String album, final SearchListener.SearchAlbumPictureListener listener) {
		Job job;

		// Runs searchAlbumPictureSync on the pool; the listener may get null.
		job = new Job() {

			private String result;

			@Override
			public void run() {
				result = searchAlbumPictureSync(artist, album);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onSearchAlbumPicture(result);
				}
			}

		};

		DataRequestThreadPool.submit(job);
	}

	/**
	 * 同步
	 * */
	public String searchAlbumPictureSync(String artist, String album) {
		// Proceeds when either name is present; the artist wins when both are, and the album name
		// is searched only when the artist is empty.
		if (!TextUtil.isEmpty(artist) || !TextUtil.isEmpty(album)) {
			Avatar result = null;
			Avatar tempPic = new Avatar();
			Map<String, String> params = new HashMap<String, String>();
			String searchValue = TextUtil.isEmpty(artist) ? album : artist;

			params.put("searchvalue", searchValue);
			params.put("start", String.valueOf(0));
			// Asks for just the first hit, starting at 0, since only one picture URL is returned.
			params.put("rows", String.valueOf(1));
			// Queries the album search endpoint but parses into an Avatar, reading only its URL;
			// no cache time is passed.
			result = new DataAcquirer<Avatar>().acquire(mContext,
					ServiceUrls.getInstance().searchAlbumUrl, params, tempPic);

			return result != null ? result.mUrl : null;

		}
		return null;
	}
	
	public SearchAlbumResult searchAlbumSync(String keyword, int index, int size, boolean cache) {
		SearchAlbumResult searchAlbumResult = new SearchAlbumResult(keyword);
		// Only the page index is validated here; an empty keyword is still sent to the server.
		if (index <= 0) {
			searchAlbumResult.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return searchAlbumResult;
		}
		
		int pageSize = MusicHelper.getPageSize(size);

		Map<String, String> params = new HashMap<>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((index - 1) * pageSize));
		params.put("rows", String.valueOf(pageSize));
		
		// Adds searchtype PYFC only when TextUtil.isLetters accepts the keyword; otherwise the
		// parameter is left out.
		if (TextUtil.isLetters(keyword)) {
			params.put("searchtype", "PYFC");
		}
		
		return new DataAcquirer<SearchAlbumResult>().acquire(mContext, 
				ServiceUrls.getInstance().searchAlbumUrl, params, searchAlbumResult, 
				DataAcquirer.getCacheTime(cache));
	}
	
	/**
	 * 根据歌手名搜索歌手的信息
	 * */
	public void searchArtistAsync(final String keyword, final int index, final int size,
			final boolean cache, final SearchListener listener) {
		// Runs searchArtistSync on the pool and reports with the caller's index and size.
		Job job = new Job() {
			
			private SearchArtistResult searchArtistResult;
			
			@Override
			public void run() {
				searchArtistResult = searchArtistSync(keyword, index, size, cache);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onSearchArtist(index, size, searchArtistResult);
				}
			}
			
		};
		
		DataRequestThreadPool.submit(job);
	}

	public String searchArtistAvatar(final String keyword) {
		// An empty keyword returns null without a request; otherwise the first hit of the artist
		// search endpoint supplies the URL, or null if none came back.
		if (!TextUtil.isEmpty(keyword)) {
			Avatar result = null;

			Avatar tempPic = new Avatar();
			Map<String, String> params = new HashMap<String, String>();

			params.put("searchvalue", keyword);
			params.put("start", String.valueOf(0));
			params.put("rows", String.valueOf(1));

			result = new DataAcquirer<Avatar>().acquire(mContext,
					ServiceUrls.getInstance().searchArtistUrl, params, tempPic);

			return result != null ? result.mUrl : null;
		}
		return null;
	}
	public void searchArtistAvatarAsync(final String keyword, final SearchListener.SearchArtistAvatarListener listener) {
		Job job;

		// Runs searchArtistAvatar on the pool; the listener may get null.
		job = new Job() {

			private String result;

			@Override
			public void run() {
				result = searchArtistAvatar(keyword);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onSearchArtistAvatar(result);
				}
			}

		};

		DataRequestThreadPool.submit(job);
	}
	
	public SearchArtistResult searchArtistSync(final String keyword, final int index, final int size, boolean cache) {
		SearchArtistResult searchArtistResult = new SearchArtistResult(keyword);
		// Mirrors searchAlbumSync against the artist endpoint: only the index is validated and
		// PYFC is added for keywords that isLetters accepts.
		if (index <= 0) {
			searchArtistResult.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER); 
			return searchArtistResult;
		}
		
		int pageSize = MusicHelper.getPageSize(size);

		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((index - 1) * pageSize));
		params.put("rows", String.valueOf(pageSize));
		
		if (TextUtil.isLetters(keyword)) {
			params.put("searchtype", "PYFC");
		}
		
		return new DataAcquirer<SearchArtistResult>().acquire(mContext, 
				ServiceUrls.getInstance().searchArtistUrl, params, searchArtistResult, 
				DataAcquirer.getCacheTime(cache));
	}
	
	/**
	 * 根据关键字搜索歌曲列表同步，使用前要求在子线程中被调用
	 * */
	public SearchResult searchMusic(String keyword, int index, int size, boolean cache) {
		SearchResult searchResult = new SearchResult(keyword);
		Map<String, String> params;
		int pageSize;

		// Validation uses the raw keyword, so a keyword made only of spaces passes here and
		// becomes empty after normalization.
		if (TextUtil.isEmpty(keyword) || index <= 0) {
			searchResult.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return searchResult;
		}

		// Spaces are removed and letters lowercased before both the request and the isLetters
		// check, so "Hello World" is sent as "helloworld"; the result object keeps the original
		// keyword.
		keyword = keyword.replace(" ", "").toLowerCase();

		pageSize = MusicHelper.getPageSize(size);

		params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((index - 1) * pageSize));
		params.put("rows", String.valueOf(pageSize));
		params.put("itemtype", "FTD");
		
		// Keywords accepted by isLetters go to the pinyin item endpoint; all others go to the
		// plain item endpoint with the same parameters.
		if (TextUtil.isLetters(keyword)) {
			return new DataAcquirer<SearchResult>().acquire(mContext, 
					ServiceUrls.getInstance().searchItemPinyinUrl, params, searchResult, 
					DataAcquirer.getCacheTime(cache));
		}

		return new DataAcquirer<SearchResult>().acquire(mContext, 
				ServiceUrls.getInstance().searchItemUrl, params, searchResult, 
				DataAcquirer.getCacheTime(cache));
	}

	/**
	 * 根据关键字搜索歌曲列表同步，使用前要求在子线程中被调用
	 * */
	public SearchResult searchMusic(String keyword, String searchType, int index, int size, boolean cache) {
		// Same as the four-argument searchMusic, plus an optional search type.
		SearchResult searchResult = new SearchResult(keyword);
		Map<String, String> params;
		int pageSize;

		if (TextUtil.isEmpty(keyword) || index <= 0) {
			searchResult.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return searchResult;
		}

		keyword = keyword.replace(" ", "").toLowerCase();

		pageSize = MusicHelper.getPageSize(size);

		params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((index - 1) * pageSize));
		params.put("rows", String.valueOf(pageSize));
		params.put("itemtype", "FTD");
		// The searchtype parameter is sent only when a non-empty type was given, so null and ""
		// behave like the overload without a type.
		if (!TextUtil.isEmpty(searchType)){
			params.put("searchtype", searchType);
		}
		if (TextUtil.isLetters(keyword)) {
			return new DataAcquirer<SearchResult>().acquire(mContext,
					ServiceUrls.getInstance().searchItemPinyinUrl, params, searchResult,
					DataAcquirer.getCacheTime(cache));
		}

		return new DataAcquirer<SearchResult>().acquire(mContext,
				ServiceUrls.getInstance().searchItemUrl, params, searchResult,
				DataAcquirer.getCacheTime(cache));
	}

	/**
	 * 根据名称搜索歌曲
	 */
	public SearchResult searchMusic(final String itemName, final String artistName, final String quality) {
		// Looks up a song by exact item and artist name; unlike the keyword searches, an empty
		// name returns null instead of an error object.
		SearchResultByName searchResultByName = new SearchResultByName();
		if (TextUtil.isEmpty(itemName) || TextUtil.isEmpty(artistName)) {
			return null;
		}
		Map<String, String> params;
		params = new HashMap<>();
		params.put("itemname", itemName);
		params.put("artistname", artistName);
		// Offset 0 and length 1 request only the first match.
		params.put("offset", "0");
		params.put("length", "1");
		params.put("liteversion","N");


		// Uses a fixed cache time of 180000 instead of a caller cache flag; the SearchResultByName
		// that comes back is returned as a SearchResult.
		return new DataAcquirer<SearchResultByName>().acquire(mContext,
				ServiceUrls.getInstance().itemInfoByNameUrl, params, searchResultByName,
				180000L);
	}

	/**
	 * 根据关键字搜索歌曲列表异步，已经被放到子线程中
	 * */
	public void searchMusicAsync(final String keyword, final int index, final int size, 
			final boolean cache, final SearchListener listener) {
		// Calls the keyword-only searchMusic, so no search type is sent.
		Job job = new Job() {
			
			private SearchResult searchResult;
			
			@Override
			public void run() {
				searchResult = searchMusic(keyword, index, size, cache);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onSearchMusic(index, size, searchResult);
				}
			}
			
		};
		
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 根据关键字搜索歌曲列表异步，已经被放到子线程中
	 * */
	public void searchMusicAsync(final String keyword, final String searchType , final int index, final int size,
								 final boolean cache, final SearchListener listener) {
		// Calls the searchMusic overload with a search type; a null or empty type is dropped
		// there.
		Job job = new Job() {

			private SearchResult searchResult;

			@Override
			public void run() {
				searchResult = searchMusic(keyword, searchType, index, size, cache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onSearchMusic(index, size, searchResult);
				}
			}

		};

		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 根据关键字搜索歌单列表异步，已经被放到子线程中
	 * */
	public void searchPlaylistAsync(final String keyword, final int index, final int size, 
			final boolean cache, final SearchListener listener) {
		// Runs searchPlaylistSync on the pool and reports with the caller's index and size.
		Job job = new Job() {
			
			private SearchPlaylistResult playlistResult;
			
			@Override
			public void run() {
				playlistResult = searchPlaylistSync(keyword, index, size, cache);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onSearchPlaylist(index, size, playlistResult);
				}
			}
			
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 搜索歌单列表同步，调用该方法前要求已经在子线程中
	 * */
	public SearchPlaylistResult searchPlaylistSync(String keyword, int index, int size, boolean cache) {
		SearchPlaylistResult playlistResult = new SearchPlaylistResult(keyword);
		// Only the page index is validated; an empty keyword is sent as is, and no pinyin handling
		// applies to playlists.
		if (index <= 0) {
			playlistResult.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return playlistResult;
		}

		int pageSize = MusicHelper.getPageSize(size);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((index - 1) * pageSize));
		params.put("rows", String.valueOf(pageSize));
		
		return new DataAcquirer<SearchPlaylistResult>().acquire(mContext, 
				ServiceUrls.getInstance().searchPlaylistUrl, params, playlistResult, 
				DataAcquirer.getCacheTime(cache));
	}
	
	
}
