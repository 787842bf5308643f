/*
 * Fetches artist data from remote endpoints: one artist's details, an artist's albums and songs,
 * and ranked, category, keyword or filtered artist lists. Each synchronous method checks its
 * paging input, turns a page number and page size into offset and length request parameters, and
 * passes them with a ServiceUrls endpoint and an empty result object to DataAcquirer. Problems are
 * reported as error codes on the returned object, not as exceptions. Each asynchronous method
 * wraps one synchronous call in a Job for DataRequestThreadPool, keeps the result in a Job field
 * during run, and hands it to a listener in onPostRun. The only shared state is the lazily created
 * singleton, and one method issues its HTTP GET and parses the JSON itself.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.net.HttpRequestHelper;
import com.ixderex.utils.RegionAndSexUtil;
import com.ixderex.utils.TextUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this class, so code
 * that reaches it by name still finds it.
 */
@Keep
public class ArtistManager {
	/**
	 * Artist area codes kept as strings, so they can be compared with and sent as text values.
	 */
	public static final String AREA_TYPE_CHINA = "1";
	public static final String AREA_TYPE_HONGKONGANDTAIWAN = "2";
	public static final String AREA_TYPE_EUROPE = "3";
	public static final String AREA_TYPE_JAPANANDKOREA = "4";
	public static final String AREA_TYPE_OTHER = "5";
	
	/**
	 * Artist sex codes, also kept as strings.
	 */
	public static final String SEX_TYPE_MAN = "1";
	public static final String SEX_TYPE_WOMAN = "2";
	public static final String SEX_TYPE_COMBINATION = "3";
	public static final String SEX_TYPE_OTHER = "4";

	/**
	 * Category codes that getArtistListImp sends as the categorycode parameter: HOT_ARTIST backs
	 * both the hot list and the lossless list, and NEW_ARTIST backs the new-artist list.
	 */
	public static final String HOT_ARTIST = "NL_Artist_HotAll";
	public static final String NEW_ARTIST = "NL_Artist_Newest";
	/**
	 * Created lazily by getInstance and not replaced after that. It is public, so code can read it
	 * directly, but it stays null until getInstance has been called once.
	 */
	public static ArtistManager instance;

	/**
	 * The constructor keeps nothing from the context, so instances carry no per-context state.
	 */
	@SuppressWarnings("unused")
	public ArtistManager(Context context) {
	}

	/**
	 * Only the context from the first successful call reaches the constructor; later calls get the
	 * same instance whatever context they pass.
	 */
	public static ArtistManager getInstance(Context context) {
		// The fast path skips the lock once the instance exists.
		if (instance != null) {
			return instance;
		}
		synchronized (ArtistManager.class) {
			// Checked again inside the lock so that two threads passing the first check together
			// still create only one instance.
			if (instance == null) {
				instance = new ArtistManager(context);
			}
		}
		return instance;
	}

	/**
	 * The listener gets the caller's raw searchState and pageSize back, not the normalized size or
	 * the computed offset. A null listener still triggers the fetch, but the result is dropped.
	 */
	public void getArtistAlbumListAsync(final Context context,
			final int artistId, final int searchState, final int pageSize,
			final ArtistListener artistListener) {
		Job job = new Job() {
			// Carries the fetched list from run to onPostRun, because run returns nothing.
			private AlbumList albumList;

			@Override
			public void run() {
				// The blocking network work happens here, inside the Job that the pool runs, and
				// not on the caller's thread.
				albumList = getArtistAlbumListSync(context, artistId,
						searchState, pageSize);
			}

			@Override
			public void onPostRun() {
				if (artistListener != null) {
					artistListener.onGetArtistAlbumList(searchState, pageSize,
							albumList);
				}
			}
		};
		// The method returns as soon as the Job is queued, and the result arrives only through the
		// listener.
		DataRequestThreadPool.submit(job);
	}

	/**
	 * searchState is a 1-based page number. Values of zero or below return an error-coded list
	 * without any request.
	 */
	public AlbumList getArtistAlbumListSync(Context context, int artistId,
			int searchState, int pageSize) {
		AlbumList cachedList = new AlbumList();
		if (searchState <= 0) {
			cachedList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return cachedList;
		}
		// The requested size is normalized by MusicHelper.getPageSize first, so the offset below
		// uses the size actually sent.
		pageSize = MusicHelper.getPageSize(pageSize);
		// Worked example: if page 3 is asked for with a page size that stays 20 after normalizing,
		// offset is (3 - 1) * 20 = 40 and length is 20.
		int offset = (searchState - 1) * pageSize;
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("artistid", String.valueOf(artistId));
		// The item type FTD is fixed, so this call cannot request other album types.
		urlParam.put("itemtype", "FTD");
		urlParam.put("offset", String.valueOf(offset));
		urlParam.put("length", String.valueOf(pageSize));

		DataAcquirer<AlbumList> acquirer = new DataAcquirer<AlbumList>();
		// The list built above goes in as the target, and whatever acquire returns replaces it, so
		// the caller always gets acquire's object.
		cachedList = acquirer.acquire(context,
				ServiceUrls.getInstance().artistAlbumUrl, urlParam, cachedList);
		return cachedList;
	}

	/**
	 * 异步根据艺人的ID获取艺人的信息对象
	 * 
	 * @param context
	 * @param artistId
	 *            要获取的艺人的ID
	 * @return 返回已提交的Job对象
	 */
	public Job getArtistAsync(final Context context, final int artistId,
			final ArtistListener artistListener) {
		// Same run and onPostRun pattern as the album Job, but the Job is also returned so the
		// caller keeps a handle on the submitted work.
		Job job = new Job() {
			private Artist artist;

			@Override
			public void run() {
				artist = getArtistSync(context, artistId);
			}

			@Override
			public void onPostRun() {
				if (artistListener != null) {
					artistListener.onGetArtist(artist);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	/**
	 * 异步获取艺人列表
	 * 
	 * @param context
	 * @param keyword
	 * @param listener
	 */
	public void getArtistListAsync(final Context context, final String keyword,
			final ArtistListener.OnGetArtistListListener listener) {
		// Forwards the keyword unchanged. A null keyword makes the synchronous call return null,
		// and the listener then receives null.
		Job job = new Job() {
			private List<Artist> artistList;

			@Override
			public void run() {
				artistList = getArtistListSync(context, keyword);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistList(artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Here offset is a 1-based page number, not a row offset. It is passed to getArtistListSync
	 * with isGrab false, so full records are asked for, and it is echoed unchanged to the
	 * listener.
	 */
	public void getArtistListInArea(final Context context,
			final int offset, final int length,
			final String prefix, final String gender,
			final String[] region, final ArtistListener.AreaArtistListener listener) {
		Job job = new Job() {
			private ArtistList artistList;

			@Override
			public void run() {
				artistList = getArtistListSync(context, offset, length, false,
						prefix, gender, region);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistInArea(offset, length, artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * A lighter variant that always asks for page 1, sends no gender filter, and sets isGrab so
	 * that liteversion is Y.
	 */
	public void getArtistListInArea(final Context context,
			final String prefix,
			final String[] region, final int length,
			final ArtistListener.AreaArtistListener listener) {
		Job job = new Job() {
			private ArtistList artistList;

			@Override
			public void run() {
				// A length of zero or less becomes 1000, so one request covers everything up to
				// that size. Example: length 0 gives page 1 with length 1000, so the offset
				// parameter is (1 - 1) * 1000 = 0.
				artistList = getArtistListSync(context, 1,
						length <= 0 ? 1000 : length, true, prefix, null, region);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					// The same substitution is repeated, so the listener sees the length that was
					// actually requested, not the raw argument.
					listener.onGetArtistInArea(1, length <= 0 ? 1000 : length,
							artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * .获取地域歌手列表
	 */
	public void getArtistListInAreaAsync(final String ministry,
			final String nationality, final String nation,
			final ArtistListener.AreaArtistListener listener) {
		// Takes no context, because the synchronous call uses the SDKEngine context. The listener
		// always gets the fixed paging pair 1 and 1000, whatever the server returned.
		Job job = new Job() {
			private ArtistList artistList;

			@Override
			public void run() {
				artistList = getArtistListInAreaSync(ministry, nationality,
						nation);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistInArea(1, 1000, artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * .获取某地域下的歌手列表
	 */
	public ArtistList getArtistListInAreaSync(Context context,
			int offset, int length,
			String prefix, String gender, String[] region) {
		return getArtistListSync(context, offset, length, false, prefix, gender,
				region);
	}

	/**
	 * Builds its URL from the three strings and issues the GET directly, without DataAcquirer, so
	 * request parameters and error handling are done here.
	 */
	public ArtistList getArtistListInAreaSync(String ministry,
			String nationality, String nation) {
		ArtistList artistList = new ArtistList();
		String url = ServiceUrls.getInstance().buildArtistImageUrl(ministry,
				nationality, nation);
		try {
			// The application context held by SDKEngine is used for the request, since this
			// overload has none of its own.
			String data = HttpRequestHelper.executeGetRequest(SDKEngine
					.getInstance().getContext(), url);
			// 数据合法性验证
			if (TextUtil.isEmpty(data)) {
				// Empty data is reported as NO_DATA instead of being parsed, which would throw a
				// JSONException.
				artistList.setErrorCode(BaseObject.NO_DATA);
				artistList.setErrorDescription("没有数据");
				return artistList;
			}
			// 从服务端获取数据后，直接调用json对象的parseJson方法从json数据中构造java对象
			artistList.parseJson(new JSONObject(data));
			// OK is set only after parseJson finishes. If parsing throws, the code stays
			// ERROR_JSON from the catch block.
			artistList.setErrorCode(BaseObject.OK);
		} catch (IOException e) {
			// Only IOException and JSONException are turned into error codes. Any other exception
			// leaves this method.
			artistList.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
			artistList.setErrorDescription("网络访问错误");
		} catch (JSONException e) {
			artistList.setErrorCode(BaseObject.ERROR_JSON);
			artistList.setErrorDescription("JSON解析错误");
		}
		// Every path that gets here returns a list object, with an error code set when a step
		// failed.
		return artistList;
	}

	/**
	 * Shared by the area methods. offset here is a 1-based page and length the page size, and
	 * region is varargs, so callers can pass an array or single codes.
	 */
	private ArtistList getArtistListSync(Context context, int offset,
			int length, boolean isGrab,
			String prefix, String gender, String... region) {
		ArtistList cachedList = new ArtistList();
		// A page of zero or less fails at once with ERROR_INVALID_PARAMETER and sends no request.
		if (offset <= 0) {
			cachedList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return cachedList;
		}
		Map<String, String> urlParam = new HashMap<String, String>();
		// Unlike the page-size methods, length is used as given, without MusicHelper.getPageSize.
		// Example: page 2 with length 50 sends offset 50 and length 50.
		urlParam.put("offset", String.valueOf((offset - 1) * length));
		urlParam.put("length", String.valueOf(length));
		// Empty or null filters are left out of the request entirely, rather than sent as blank
		// values.
		if (!TextUtil.isEmpty(prefix)) {
			urlParam.put("prefix", prefix);
		}
		if (!TextUtil.isEmpty(gender)) {
			// The caller's gender code goes through RegionAndSexUtil.getSex before it is sent, so
			// the value on the wire may differ from the argument.
			urlParam.put("gender", RegionAndSexUtil.getSex(gender));
		}
		// Only a null array skips the region filter. An empty array is still passed to
		// RegionAndSexUtil.getArea.
		if (region != null) {
			urlParam.put("region", RegionAndSexUtil.getArea(region));
		}
		// isGrab becomes the liteversion flag: Y when true and N when false.
		urlParam.put("liteversion", isGrab ? "Y" : "N");

		return new DataAcquirer<ArtistList>().acquire(context,
				ServiceUrls.getInstance().artistInfoFilteredUrl, urlParam,
				cachedList);
	}

	/**
	 * 同步根据关键字获取艺人列表
	 * 
	 * @param context
	 * @param keyword
	 *            要获取艺人的关键字
	 * @return 返回获取到的艺人列表。如果关键字为null，则返回null。
	 */
	public List<Artist> getArtistListSync(Context context, String keyword) {
		// A null keyword returns null, not an error-coded list, so callers must check for null. An
		// empty keyword is still sent.
		if (keyword == null) {
			return null;
		}
		Map<String, String> urlParam = new HashMap<String, String>();
		// The keyword is sent under the artistid parameter to artistInfoAltUrl, the same endpoint
		// getArtistSync uses.
		urlParam.put("artistid", String.valueOf(keyword));
		DataAcquirer<ArtistList> acquirer = new DataAcquirer<ArtistList>();
		ArtistList cachedList = acquirer.acquire(context,
				ServiceUrls.getInstance().artistInfoAltUrl, urlParam,
				new ArtistList());
		// Only the items are returned, so any error code on the list is lost to the caller.
		return cachedList.getItems();
	}

	/**
	 * 异步获取新艺人列表
	 * 
	 * @param context
	 * @param searchState
	 * @param pageSize
	 * @param cacheIfConnected
	 * @param artistListener
	 */
	public void getNewArtistListAsync(final Context context,
			final int searchState, final int pageSize,
			final boolean cacheIfConnected, final ArtistListener artistListener) {
		// Fetches the NEW_ARTIST category and reports through onGetHotArtistList, the same
		// callback the hot and lossless lists use.
		Job job = new Job() {
			private ArtistList artistList;

			@Override
			public void run() {
				artistList = getNewArtistList(context, searchState, pageSize,
						cacheIfConnected);
			}

			@Override
			public void onPostRun() {
				if (artistListener != null) {
					artistListener.onGetHotArtistList(searchState, pageSize,
							artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Pages through a category given by code. The cacheIfConnected flag is turned into a cache
	 * time by DataAcquirer.getCacheTime and passed to acquire.
	 */
	private ArtistList getArtistListImp(Context context,
			String artistCategoryId, int searchState, int pageSize,
			boolean subItemTypeLossless, boolean cacheIfConnected) {
		ArtistList cachedList = new ArtistList();
		if (searchState <= 0) {
			cachedList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return cachedList;
		}
		pageSize = MusicHelper.getPageSize(pageSize);
		int offset = (searchState - 1) * pageSize;
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("categorycode", artistCategoryId);
		urlParam.put("offset", String.valueOf(offset));
		urlParam.put("length", String.valueOf(pageSize));

		DataAcquirer<ArtistList> acquirer = new DataAcquirer<ArtistList>();
		cachedList = acquirer.acquire(context,
				ServiceUrls.getInstance().categoryArtistUrl, urlParam,
				cachedList, DataAcquirer.getCacheTime(cacheIfConnected));
		return cachedList;
	}

	/**
	 * Differs from getArtistListImp only in the parameter name: it sends the id as categoryid
	 * instead of categorycode, to the same categoryArtistUrl endpoint.
	 */
	private ArtistList getHotArtistListSync(Context context, String categoryId,
			int searchState, int pageSize, boolean cacheIfConnected) {
		ArtistList cachedList = new ArtistList();
		if (searchState <= 0) {
			cachedList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return cachedList;
		}

		pageSize = MusicHelper.getPageSize(pageSize);
		int offset = (searchState - 1) * pageSize;
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("categoryid", String.valueOf(categoryId));
		urlParam.put("offset", String.valueOf(offset));
		urlParam.put("length", String.valueOf(pageSize));

		DataAcquirer<ArtistList> acquirer = new DataAcquirer<ArtistList>();
		cachedList = acquirer.acquire(context,
				ServiceUrls.getInstance().categoryArtistUrl, urlParam,
				cachedList, DataAcquirer.getCacheTime(cacheIfConnected));
		return cachedList;
	}

	/**
	 * 获取一个专辑的MP3 128k格式歌曲列表（从第一项开始）
	 * 
	 * @param context
	 * @param albumId
	 * @param pageSize
	 * @return
	 */
	private MusicList getMusicList(Context context, long albumId, int pageSize) {
		MusicList cachedList = new MusicList();
		// Only negative ids are rejected, so an albumId of 0 is still requested.
		if (albumId < 0L) {
			cachedList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return cachedList;
		}
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("albumid", String.valueOf(albumId));
		urlParam.put("subitemtype", "MP3-128K-FTD");
		urlParam.put("offset", "0");
		urlParam.put("length", String.valueOf(MusicHelper.getPageSize(pageSize)));

		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		cachedList = acquirer.acquire(context,
				ServiceUrls.getInstance().albumItemBySubItemTypeUrl, urlParam, cachedList);
		return cachedList;
	}

	/**
	 * 根据艺人的ID获取艺人的信息对象
	 * 
	 * @param context
	 * @param artistId
	 *            要获取的艺人的ID
	 * @return 返回艺人的对象信息，ID小于0时返回带错误码的对象
	 */
	public Artist getArtistSync(Context context, int artistId) {
		Artist artist = new Artist();
		// Only negative ids are rejected, so an artistId of 0 still produces a request.
		if (artistId < 0) {
			artist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return artist;
		}
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("artistid", String.valueOf(artistId));
		DataAcquirer<Artist> acquirer = new DataAcquirer<Artist>();
		// The Artist created above becomes the target that acquire fills, and the returned object
		// replaces it.
		artist = acquirer.acquire(context,
				ServiceUrls.getInstance().artistInfoAltUrl, urlParam, artist);
		return artist;
	}

	/**
	 * 获取一个艺人歌曲列表
	 * 
	 * @param context
	 * @param artistId
	 * @param searchState
	 * @param pageSize
	 * @param subItemTypeLossless
	 * @return
	 */
	private MusicList getArtistMusicListImp(Context context,
			int artistId, int searchState, int pageSize,
			boolean subItemTypeLossless) {
		MusicList cachedList = new MusicList();
		if (searchState <= 0) {
			cachedList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return cachedList;
		}

		String artistID = String.valueOf(artistId);
		pageSize = MusicHelper.getPageSize(pageSize);
		int offset = (searchState - 1) * pageSize;
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("artistid", artistID);
		urlParam.put("offset", String.valueOf(offset));
		urlParam.put("length", String.valueOf(pageSize));
		urlParam.put(
				"subitemtype",
				subItemTypeLossless ? "MP3-320K-FTD"
						: "MP3-128K-FTD");

		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		cachedList = acquirer.acquire(context,
				ServiceUrls.getInstance().artistItemBySubItemTypeUrl,
				urlParam, cachedList);
		return cachedList;
	}

	/**
	 * 异步获取热门艺人列表
	 * 
	 * @param context
	 * @param searchState
	 *            要获取的分页数目
	 * @param pageSize
	 *            要获取的页面大小
	 * @param cacheIfConnected
	 *            如果网络可用的话，是否使用缓存
	 * @param artistListener
	 *            分页数据回调接口
	 */
	public void getHotArtistListAsync(final Context context,
			final int searchState, final int pageSize,
			final boolean cacheIfConnected, final ArtistListener artistListener) {
		// Fetches the HOT_ARTIST category through getHotArtistList and echoes the raw paging
		// arguments to onGetHotArtistList.
		Job job = new Job() {
			private ArtistList artistList;

			@Override
			public void run() {
				artistList = getHotArtistList(context, searchState, pageSize,
						cacheIfConnected);
			}

			@Override
			public void onPostRun() {
				if (artistListener != null) {
					artistListener.onGetHotArtistList(searchState, pageSize,
							artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 异步获取某分类下的艺人列表
	 * 
	 * @param context
	 * @param categoryId
	 * @param searchState
	 *            要获取的分页数目
	 * @param pageSize
	 *            要获取的页面大小
	 * @param cacheIfConnected
	 *            如果网络可用的话，是否使用缓存
	 * @param artistListener
	 *            分页数据回调接口
	 */
	public void getHotArtistListAsync(final Context context,
			final String categoryId, final int searchState, final int pageSize,
			final boolean cacheIfConnected, final ArtistListener artistListener) {
		// An overload taking a category id. It goes through getHotArtistListSync, which sends
		// categoryid, while the no-id overload sends categorycode.
		Job job = new Job() {
			private ArtistList artistList;

			@Override
			public void run() {
				artistList = getHotArtistListSync(context, categoryId,
						searchState, pageSize, cacheIfConnected);
			}

			@Override
			public void onPostRun() {
				if (artistListener != null) {
					artistListener.onGetHotArtistList(searchState, pageSize,
							artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取艺人的所有无损格式歌曲
	 * 
	 * @param context
	 * @param artistId
	 * @param searchState
	 * @param pageSize
	 * @return 返回歌曲列表
	 */
	public MusicList getArtistLosslessMusicList(Context context,
			int artistId, int searchState, int pageSize) {
		// Passes true, so the request asks for the MP3-320K-FTD sub-item type.
		return getArtistMusicListImp(context, artistId, searchState, pageSize,
				true);
	}

	/**
	 * 异步获取一个艺人的所有无损格式的MusicList的歌曲列表
	 * 
	 * @param artistId
	 *            艺人的ID
	 * @param searchState
	 *            要获取的分页数目
	 * @param pageSize
	 *            要获取的页面大小
	 */
	public Job getArtistLosslessMusicListAsync(final Context context,
			final int artistId, final int searchState, final int pageSize,
			final ArtistListener artistListener) {
		// The Job is returned as well as submitted, like getArtistAsync.
		Job job = new Job() {
			private MusicList musicList;

			@Override
			public void run() {
				musicList = getArtistLosslessMusicList(context, artistId,
						searchState, pageSize);
			}

			@Override
			public void onPostRun() {
				if (artistListener != null) {
					artistListener.onGetArtistMusicList(searchState, pageSize,
							musicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	/**
	 * 获取一个艺人的所有MP3 128k格式的MusicList的歌曲列表
	 * 
	 * @param artistId
	 *            艺人的ID
	 * @param searchState
	 *            要获取的分页数目
	 * @param pageSize
	 *            要获取的页面大小
	 */
	public MusicList getArtistMusicList(Context context,
			int artistId, int searchState, int pageSize) {
		// Passes false, so the request asks for the MP3-128K-FTD sub-item type.
		return getArtistMusicListImp(context, artistId, searchState, pageSize,
				false);
	}

	/**
	 * 异步获取艺人的所有MP3 128k格式的MusicList的歌曲列表
	 * 
	 * @param artistId
	 *            艺人的ID
	 * @param searchState
	 *            要获取的分页数目
	 * @param pageSize
	 *            要获取的页面大小
	 */
	public void getArtistMusicListAsync(final Context context,
			final int artistId, final int searchState, final int pageSize,
			final ArtistListener artistListener) {
		Job job = new Job() {
			private MusicList musicList;

			@Override
			public void run() {
				musicList = getArtistMusicList(context, artistId, searchState,
						pageSize);
			}

			@Override
			public void onPostRun() {
				if (artistListener != null) {
					artistListener.onGetArtistMusicList(searchState, pageSize,
							musicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取一个热门艺人列表
	 * 
	 * @param context
	 * @param searchState
	 *            要获取的分页数目
	 * @param pageSize
	 *            要获取的页面大小
	 * @param cacheIfConnected
	 *            如果网络可用的话，是否使用缓存
	 * @return 返回热门艺人列表
	 */
	public ArtistList getHotArtistList(Context context,
			int searchState, int pageSize, boolean cacheIfConnected) {
		// The lossless flag passed here is false, and cacheIfConnected goes through to
		// DataAcquirer.getCacheTime.
		return getArtistListImp(context, HOT_ARTIST, searchState, pageSize,
				false, cacheIfConnected);
	}

	/**
	 * 获取一个无损热门艺人列表
	 * 
	 * @param context
	 * @param searchState
	 * @param pageSize
	 * @param cacheIfConnected
	 * @return
	 */
	public ArtistList getLosslessArtistList(Context context,
			int searchState, int pageSize, boolean cacheIfConnected) {
		// Differs from getHotArtistList only in passing true as the lossless flag to
		// getArtistListImp; the category and request parameters are the same.
		return getArtistListImp(context, HOT_ARTIST, searchState, pageSize,
				true, cacheIfConnected);
	}

	/**
	 * 异步获取一个无损热门艺人列表
	 * 获取后的结果通过异步监听器回调
	 * 
	 * @param context
	 * @param searchState
	 *            要获取的分页数目
	 * @param pageSize
	 *            要获取的页面大小
	 * @param cacheIfConnected
	 *            如果网络可用的话，是否使用缓存
	 */
	public void getLosslessArtistListAsync(final Context context,
			final int searchState, final int pageSize,
			final boolean cacheIfConnected, final ArtistListener artistListener) {
		Job job = new Job() {
			private ArtistList artistList;

			@Override
			public void run() {
				artistList = getLosslessArtistList(context, searchState,
						pageSize, cacheIfConnected);
			}

			@Override
			public void onPostRun() {
				if (artistListener != null) {
					// The result is reported through onGetHotArtistList, not through a separate
					// lossless callback.
					artistListener.onGetHotArtistList(searchState, pageSize,
							artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取一个新艺人列表
	 * 
	 * @param context
	 * @param searchState
	 * @param pageSize
	 * @param cacheIfConnected
	 * @return
	 */
	public ArtistList getNewArtistList(Context context,
			int searchState, int pageSize, boolean cacheIfConnected) {
		// Same path as getHotArtistList, but with the NEW_ARTIST category code.
		return getArtistListImp(context, NEW_ARTIST, searchState, pageSize,
				false, cacheIfConnected);
	}

	/**
	 * All callbacks receive the paging arguments as the caller passed them. For the list
	 * callbacks, offset is the 1-based page number, not a row offset.
	 */
	@Keep
	public interface ArtistListener {
		/**
		 * 获取某艺人信息时的回调方法
		 * 
		 * @param artist
		 *            获取到的艺人信息
		 */
		void onGetArtist(Artist artist);

		/**
		 * 获取某艺人专辑列表时的回调方法
		 * 
		 * @param offset
		 *            已获取的分页
		 * @param length
		 *            已获取的分页Size
		 * @param item
		 *            获取到的艺人专辑列表
		 */
		void onGetArtistAlbumList(int offset, int length, AlbumList item);

		/**
		 * 获取某艺人歌曲列表信息时的回调方法
		 * 
		 * @param offset
		 * @param length
		 * @param item
		 */
		void onGetArtistMusicList(int offset, int length, MusicList item);

		/**
		 * Shared by the hot, new and lossless artist lists, and by the category overload, so one
		 * implementation handles all four results.
		 */
		void onGetHotArtistList(int offset, int length, ArtistList item);

		/**
		 * A separate single-method listener for keyword lookups, which deliver a plain List rather
		 * than an ArtistList.
		 */
		@Keep
		interface OnGetArtistListListener {
			void onGetArtistList(List<Artist> list);
		}

		/**
		 * Used by every area method. The fixed-size variants always report 1 as offset, and 1000
		 * or the requested length as length.
		 */
		@Keep
		interface AreaArtistListener {
			void onGetArtistInArea(int offset, int length, ArtistList item);
		}
	}

	/**
	 * An inner class that is not static. Its constants are compile-time string constants, so code
	 * can read them without an ArtistManager instance.
	 */
	@Keep
	public class ArtistCode {
		/** 性别-全部 */
		public static final String GENDER_TYPE_ALL = "0";
		/** 性别-男 */
		public static final String GENDER_TYPE_MAN = "1";
		/** 性别-女 */
		public static final String GENDER_TYPE_WOMAN = "2";
		/** 性别-组合 */
		public static final String GENDER_TYPE_GROUP = "3";
		/** 地区-全部 */
		public static final String AREA_TYPE_ALL = "0";
		/** 地域 -华人 */
		public static final String AREA_TYPE_CHINESE = "1";
		/** 地域-韩国 */
		public static final String AREA_TYPE_KOREAN = "2";
		/** 地域-日本 */
		public static final String AREA_TYPE_JAPANESE = "3";
		/** 地域-欧美 */
		public static final String AREA_TYPE_ENGLISH = "4";
		/** 地域-其他 */
		public static final String AREA_TYPE_OTHER = "5";
		/** 地域-港台 */
		public static final String AREA_TYPE_HK_TW = "6";
		/** 地域-日韩 */
		public static final String AREA_TYPE_JP_KR = "7";
		/** 风格-全部 */
		public static final String GENRE_TYPE_ALL = "0";
		/** 风格-流行 */
		public static final String GENRE_TYPE_POPULAR = "1";
		/** 风格-说唱 */
		public static final String GENRE_TYPE_HIP_HOP = "2";
		/** 风格-摇滚 */
		public static final String GENRE_TYPE_ROCK = "3";
		/** 风格-电子 */
		public static final String GENRE_TYPE_ELECTRONICS = "4";
		/** 风格-抒情 */
		public static final String GENRE_TYPE_BALLAD = "5";
		/** 风格-R&B */
		public static final String GENRE_TYPE_RB = "6";
		/** 风格-民谣 */
		public static final String GENRE_TYPE_FOLK_SONG = "7";
		/** 风格-轻音乐 */
		public static final String GENRE_TYPE_LIGHT_MUSIC = "8";
		public static final String GENRE_TYPE_SIR = "9";
		/** 风格-古典 */
		public static final String GENRE_TYPE_CLASSICAL = "10";
		/** 风格-乡村 */
		public static final String GENRE_TYPE_RURAL = "11";
		/** 风格-蓝调 */
		public static final String GENRE_TYPE_BLUES = "12";

	}
}
