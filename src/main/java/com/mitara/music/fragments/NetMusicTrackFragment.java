/*
 * Shows a paged, scrollable list of artists from a remote artist-list endpoint, filtered by the
 * area and type in the arguments and by an optional initial letter. Every page request goes
 * through getArtistList. Its response handler toggles the loading flag and spinner, decides
 * whether pull-to-load stays on, and appends the page to artistList after a short delay. The
 * shared counters addcount and initial guard each append, so a stale or duplicate response is
 * dropped after a filter change. Tapping an artist pushes an album-list fragment onto the parent
 * controller's stack, and tapping the trailing load row fetches the next page.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.music.AnimationFragment;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.adapters.NetMusicTrackAdapter;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.netease.APIParam;
import com.mitara.music.netease.Artist;
import com.mitara.music.netease.NeteaseApiUtils;
import com.mitara.music.netease.Result;
import com.mitara.music.ui.widgets.XListView;
import app.music.util.Logger;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class NetMusicTrackFragment extends AnimationFragment implements
		AdapterView.OnItemClickListener {

	private XListView mListView;
	private LinearLayout mLayoutHeader;

	private LinearLayout emptyView;

	/**
	 * Backing list shared with the adapter. It is final so the adapter keeps the same instance. It
	 * grows only by whole pages in the delayed append and is emptied on a filter change.
	 */
	private final List<Artist> artistList = new ArrayList<Artist>();
	private NetMusicTrackAdapter musicTrackAdapter;

	private ProgressBar emptyView_pgb;
	private TextView emptyView_tv;

	private Result<?> result;

	/**
	 * Read from the arguments in onActivityCreated and reused for every later page request.
	 */
	private int area, type;
	/**
	 * Set when the last response had no further pages; onResume applies the disabled pull-to-load
	 * state again when the fragment comes back.
	 */
	private boolean footerViewIsRemoved;

	/**
	 * Number of pages appended so far. A response is appended only while artistList.size() equals
	 * addcount * 20; after two pages, 40 == 2 * 20, so a second response for the same offset fails
	 * the check.
	 */
	private int addcount;

	private LinearLayout hot_artist;
	private TextView hot_artist_text;

	/**
	 * Time at which the first load of an empty list started; onSuccess uses it to hold the first
	 * page until at least 400 ms after that moment.
	 */
	private long currentThreadTimeMillis;

	/**
	 * True from onStart to onFinish of a request. It is also set right after a load-more call, so
	 * a second trigger before onStart does not issue another request.
	 */
	protected boolean isLoading;

	@SuppressLint("ValidFragment")
	public NetMusicTrackFragment(Bundle bundle) {
		setArguments(bundle);
	}

    public NetMusicTrackFragment() {
        // use by fragment manager
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageLoader.getInstance().stop();
		mListView.addHeaderView(mLayoutHeader);
		musicTrackAdapter = new NetMusicTrackAdapter(getActivity(), artistList);
		mListView.setAdapter(musicTrackAdapter);
		area = getArguments().getInt("area");
		type = getArguments().getInt("type");
		getArguments().getString("artist");
		String hot = getString(R.string.hot_artist);
		// Slot 0 of the letter labels becomes the hot-artists text, matching setItemChecked where
		// position 0 means no initial.
		dialogtv[0] = hot;
		mListView.setPullLoadEnable(true);
		// An instance that already holds artists only refreshes the adapter instead of fetching
		// page one again.
		if (artistList.isEmpty()) {
			getArtistList(area, type, initial, artistList.size());
		} else {
			musicTrackAdapter.notifyDataSetChanged();
		}
		prepareDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (footerViewIsRemoved) {
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Posts one page request for the given filter and offset. A successful response is used only
	 * if minitial still equals the current initial, so a reply for a letter the user has since
	 * left is discarded.
	 */
	private void getArtistList(final int marea, final int mtype,
			final int minitial, final int moffset) {
		Logger.d("zxm", marea + "------" + mtype + "====" + minitial + "---"
				+ moffset);
		NeteaseApiUtils.post("/smartisan/artist/list", APIParam.getArtistList(
				marea, mtype, minitial, moffset), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (getActivity() != null) {
					if (artistList.size() <= 0) {
					}
					MusicUtils2.showToast(getActivity(),
							getString(R.string.load_flase));
					emptyView_tv
							.setText(getString(R.string.load_flase)
									+ ", "
									+ getString(R.string.agenload));
					// Makes the empty view tappable so the user can retry the same offset.
					setEmpViewClick();
				}
				Logger.d(error.toString());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isLoading = false;
				emptyView_pgb.setVisibility(View.GONE);
				// Ends the list's load-more footer state whether the request succeeded or failed.
				onLoad();
			}

			@Override
			public void onStart() {
				super.onStart();
				isLoading = true;
				emptyView_pgb.setVisibility(View.VISIBLE);
				emptyView_tv.setText(R.string.loading);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (getActivity() != null && minitial == initial) {
					Result<Artist> tempList = Artist.parseToList(content);
					if (tempList != null) {
						// Pull-to-load stays on only when the server reports more items and this
						// page is full; a page of fewer than 20 items is treated as the last.
						if (tempList.hasMore && tempList.data != null && tempList.data.size() >= 20) {
							mListView.setPullLoadEnable(true);
							footerViewIsRemoved = false;
						} else {
							mListView.setPullLoadEnable(false);
							footerViewIsRemoved = true;
						}
						if (tempList.code == HttpStatus.SC_OK) {
							result = tempList;
							// Appends only if no other page arrived since the request, so the list
							// is an exact multiple of 20 before each append.
							if (artistList.size() == addcount * 20) {
								if (result.data != null
										&& result.data.size() > 0) {
									final List<Artist> page = tempList.data;
									long sDelayTime = SystemClock
											.elapsedRealtime()
											- currentThreadTimeMillis;
									// Delay example: if 150 ms passed since
									// currentThreadTimeMillis, otime becomes 250; if 600 ms
									// passed, the 10 ms default is kept.
									long otime = 10;
									if (sDelayTime < 400) {
										otime = (400 - sDelayTime);
									}
									mListView.postDelayed(new Runnable() {

										@Override
										public void run() {
											// Checked again inside the task because a filter
											// change or another append can happen during the
											// delay.
											if (minitial == initial
													&& artistList.size() == addcount * 20) {
												artistList.addAll(page);
												addcount++;
												musicTrackAdapter
														.notifyDataSetChanged();
											}
										}
									}, otime);
								} else {
									MusicUtils2.showToast(getActivity(),
											getString(R.string.no_artist));
									emptyView_tv
											.setText(R.string.no_artist);
								}
							}
						} else {
							MusicUtils2.showToast(getActivity(),
									getString(R.string.nosongs));
							emptyView_tv
									.setText(R.string.load_flase);
						}
					} else {
						MusicUtils2.showToast(getActivity(),
								getString(R.string.load_flase));
						emptyView_tv
								.setText(getString(R.string.load_flase)
										+ ", "
										+ getString(R.string.agenload));
						setEmpViewClick();
					}
				}
			}
		});
	}

	/**
	 * Installs a one-shot retry: the listener removes itself after issuing the request, so
	 * repeated taps do not queue several loads.
	 */
	private void setEmpViewClick() {
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getArtistList(area, type, initial, artistList.size());
				emptyView.setOnClickListener(null);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Adds the arguments to the saved state bundle alongside the superclass's entries.
		outState.putAll(getArguments());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with an empty result so result is not null before the first response.
		result = new Result<Object>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_netmusic_artist, container, false);
		// Header built from the load-more layout; it is added to the list in onActivityCreated,
		// before the adapter is set.
		mLayoutHeader = (LinearLayout) View.inflate(getActivity(),
				R.layout.loadmore, null);
		mListView = (XListView) v.findViewById(R.id.listview);
		emptyView = (LinearLayout) v.findViewById(R.id.emtyView);
		emptyView_pgb = (ProgressBar) v
				.findViewById(R.id.emtyView_progress);
		emptyView_tv = (TextView) v.findViewById(R.id.emtyView_text);
		mListView.setEmptyView(emptyView);
		mListView.setOnItemClickListener(this);
		mListView.setDividerHeight(0);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				if (!isLoading) {
					getArtistList(area, type, initial, artistList.size());
					isLoading = true;
					Logger.d("onLoadMore");
				}
			}
		});
		// Records the start time only when no artists are loaded yet, so the 400 ms minimum
		// affects only the initial fill.
		if (artistList == null || artistList.size() <= 0) {
			currentThreadTimeMillis = SystemClock.elapsedRealtime();
		}

		// 热门艺术家点击处理事件，目前为空
		hot_artist = (LinearLayout) v.findViewById(R.id.hot_artist);
		hot_artist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		hot_artist_text = (TextView) v.findViewById(R.id.hot_artist_text);
		return v;
	}

	private void onLoad() {
		mListView.stopLoadMore();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
        // Header rows report id -1 and are ignored. Otherwise the id is used as an index into
        // artistList, and the row at artistList.size() is the trailing load row, which fetches the
        // next page.
        if (id > -1) {
            int position = (int)id;
            if (position == artistList.size()) {
                if (!isLoading) {
                    getArtistList(area, type, initial, artistList.size());
                    isLoading = true;
                    Logger.d("onLoadMore");
                }
            } else {
                tracksBrowser(artistList.get(position).getId(), artistList
                        .get(position).getName(), artistList.get(position)
                        .getAvatar());
            }
        }
    }

	/**
	 * Opens the album list of the given artist.
	 * 
	 * @param artist_id
	 * @param artist
	 * @param img_url
	 */
	private void tracksBrowser(long artist_id, String artist, String img_url) {
		// The current fragment's "artist" argument is passed on under "back" for the album
		// fragment.
		Bundle args = new Bundle();
		args.putLong("artistId", artist_id);
		args.putString("artist", artist);
		args.putString("avatar", img_url);
		args.putString("back", getArguments().getString("artist"));
		// The parent fragment must be a NetMusicControllerFragment; the cast throws otherwise.
		NetMusicControllerFragment parant = (NetMusicControllerFragment) getParentFragment();
		parant.addFragmentToStack(new NetArtistAlbumListFragment(args));
	}

	@Override
	public void onCreateOptionsMenu(final TitleMenu menu) {

		// Left button returns through the activity's back handling; the title shows the "artist"
		// argument, and the right button opens the player.
		menu.add(R.id.bt_left, 0, getString(R.string.cloud_music))
				.setOnTitleMenuItemClickListener(
						new TitleMenuItem.OnTitleMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(TitleMenuItem item) {
								getActivity().onBackPressed();
								return false;
							}
						});
		menu.add(R.id.tv_title, 0, getArguments().getString("artist"));
		menu.add(R.id.bt_right, R.drawable.music_button_selector, "")
				.setOnTitleMenuItemClickListener(
						new TitleMenuItem.OnTitleMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(TitleMenuItem item) {
								AudioPlayerHolder.startActivity(getActivity());
								return false;
							}
						});
	}

	/**
	 * Letter filter sent to the server: -1 means no letter, otherwise a character code, e.g.
	 * position 1 gives 65 ('A') and 26 gives 90 ('Z').
	 */
	int initial = -1;

	/**
	 * Filters the artist list by initial letter (0 = hot artists) and reloads it.
	 * 
	 * @param position
	 */
	public void setItemChecked(int position) {
		// Positions outside 0..26 leave initial unchanged but still reset the list and reload.
		if (position >= 1 && position <= 26) {
			initial = position + 64;
		} else if (position == 0) {
			initial = -1;
		}
		// Resets the page counter and empties the list before requesting offset 0, so the addcount
		// * 20 check matches the new first page.
		addcount = 0;
		if (mListView.getFooterViewsCount() > 0) {
			footerViewIsRemoved = true;
		}
		artistList.clear();
		musicTrackAdapter.notifyDataSetChanged();
		getArtistList(area, type, initial, 0);
	}

	private AlertDialog.Builder builder;

	private int whichIsChoosed;

	/**
	 * Chooser labels: index 0 is replaced by the hot-artists string, and 1..26 are A..Z in the
	 * same order that setItemChecked maps to character codes.
	 */
	String[] dialogtv = new String[] { "", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	private void prepareDialog() {
		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.net_choose));
	}

	/**
	 * Dialog click handler: applies the chosen letter, shows it in hot_artist_text unless the
	 * choice is 0, then closes the dialog and stores the choice.
	 */
	public class ButtonOnClick implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setItemChecked(which);
			if (which == 0) {
				hot_artist_text.setVisibility(View.GONE);
			} else {
				hot_artist_text.setVisibility(View.VISIBLE);
				hot_artist_text.setText(dialogtv[which]);
			}
			builder.setCancelable(true);
			dialog.cancel();
			whichIsChoosed = which;
		}
	}

}
